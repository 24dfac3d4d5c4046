/*
 * Bill form plugin that fills header fields from custom parameters passed in by whoever opens the
 * form. It fills a row's position and department when a user is picked on that row, and closes the
 * form once a save succeeds. initModel runs after both new-data creation and data load, and each
 * run is followed by clearing the data-changed flag. beforeClosed clears that flag again and turns
 * off the close-time change check.
 */
package kd.fi.er.formplugin.web.tripstandard;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

import org.apache.commons.lang.StringUtils;

public class IncludeEmpoyeePlugin extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        initModel();
        // Clearing the flag after initModel keeps the values copied from the parameters from being
        // treated as user edits.
        getModel().setDataChanged(false);
    }

    @Override
    public void afterLoadData(EventObject e) {
        initModel();
        getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        // Only the first change entry is read; its row index decides which entry row receives the
        // position and department.
        int rowIndex = valueSet[0].getRowIndex();
        IDataModel model = getModel();
        switch (propName) {
            case "user":
                DynamicObject user = (DynamicObject) propValue;
                if (user == null) {
                    return;
                }
                // The user's primary key is cast to Long, and the returned map supplies the
                // position text under applierpositionstr and the department object under org.
                Map<String, Object> userMap = CommonServiceHelper.getUserMap((Long) user.getPkValue());
                String position = (String) userMap.get("applierpositionstr");
                model.setValue("position", position, rowIndex);
                DynamicObject dept = (DynamicObject) userMap.get("org");
                // With no org in the map, the row's dept field keeps whatever it held before;
                // otherwise it gets the department's locale name.
                if (dept != null) {
                    model.setValue("dept", dept.getLocaleString("name"), rowIndex);
                }
                break;
            default:
                break;
        }
    }

    private void initModel() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // The opener must pass these params with exactly these types, since each cast throws on
        // any other type; a missing param sets the field to null.
        Long tripstandard = (Long) formShowParameter.getCustomParam("tripstandard");
        String sourcebilltype = (String) formShowParameter.getCustomParam("sourcebilltype");
        Integer billtype = (Integer) formShowParameter.getCustomParam("billtype");
        getModel().setValue("tripstandard", tripstandard);
        getModel().setValue("sourcebilltype", sourcebilltype);
        getModel().setValue("billtype", billtype);
    }

    // 操作前事件
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    //操作后
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate formOperate = (FormOperate) afterDoOperationEventArgs.getSource();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Only a successful save closes the form; any other operation or a failed save leaves it
        // open.
        if (StringUtils.equals("save", formOperate.getOperateKey())) {
            if (operationResult.isSuccess()) {
                getView().close();
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        getModel().setDataChanged(false);
        e.setCheckDataChange(false);//不加的话关闭时会有提示
    }
}
