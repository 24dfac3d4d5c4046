/*
 * Fills a newly created share-detail form with one row copied from the parent bill's
 * "sharedetailentry". The row is chosen by the "index" custom parameter that the opening page put
 * in. The parent's currency is copied along with the row, and only that row is refreshed on
 * screen.
 */
package kd.fi.er.formplugin.daily.mobile.common;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.fi.er.formplugin.daily.mobile.util.MobileEntryUtil;

/**
 * description: 共享明细界面插件
 */
public class SharedDetailMobPlugIn extends AbstractMobBillPlugIn {


    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // 获取分录索引
        Integer rowIndex = (Integer)formShowParameter.getCustomParam("index");
        // 获取子单据体信息
        String identifier = "sharedetailentry";

        // A missing index or -1 means no row was chosen, so the form keeps its blank new data; the
        // same happens when there is no parent view to copy from.
        if (rowIndex == null || rowIndex == -1) {
            return;
        }
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }
        IDataModel parentModel = parentView.getModel();
        // 复制单据体行到当前表单
        DynamicObjectCollection collection = parentModel.getEntryEntity(identifier);
        this.getModel().beginInit();
        // collection.get(rowIndex) assumes the index is still within the parent's entry; the
        // copied row's position in this model is returned for the refresh below.
        int newRowIndex = MobileEntryUtil.addEntryToModel(this.getModel(), identifier, collection.get(rowIndex), Boolean.TRUE);
        this.getModel().setValue("currency", parentModel.getValue("currency"));
        this.getModel().endInit();
        // Only the copied row is redrawn, at the index addEntryToModel reported rather than the
        // parent's index.
        this.getView().updateView(identifier, newRowIndex);
    }
}
