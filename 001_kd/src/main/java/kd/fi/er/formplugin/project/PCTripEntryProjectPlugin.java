/*
 * Trip-entry variant where the project is a single field rather than a row value. On creation it
 * reads the "project" parameter from the parent view's show parameters and fills "std_project"
 * only when it is empty. Without a parent view nothing is set. A cost company change clears that
 * field whatever the row index.
 */
package kd.fi.er.formplugin.project;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/**
 * PC行程信息分录关联更新项目
 * 
 */
public class PCTripEntryProjectPlugin extends TripEntryProjectPlugin {

	@Override
	protected void setProjectAfterCreateNewData() {

		IFormView parentView = this.getView().getParentView();
		if(parentView != null){
			Map<String, Object> paraMap = parentView.getFormShowParameter().getCustomParams();
			Object projectId = paraMap.get(PARAM_PROJECT);
			Object thisViewProject = this.getModel().getValue("std_project");
	
			if (null != projectId && thisViewProject == null) {
				IDataModel model = this.getModel();
				model.setValue("std_project", projectId);
			}
		}
	}

	/**
	 * PC端承担公司变更时，清空当前表单的项目值
	 */
	@Override
	protected void clearExpenseEntryProject(int rowIndex) {
		IDataModel model = this.getModel();
		model.setValue("std_project", null);
	}

}
