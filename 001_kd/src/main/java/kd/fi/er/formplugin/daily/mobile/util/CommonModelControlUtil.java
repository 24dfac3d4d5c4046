/*
 * Prepares a newly opened mobile bill. It fills in a missing bill status and copies the applier,
 * department, telephone and position into the page's header controls. Each control is looked up by
 * key and skipped when the page lacks it.
 */
package kd.fi.er.formplugin.daily.mobile.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 移动端新单据的初始化: a new bill starts as 暂存 and shows its applier card.
 */
public class CommonModelControlUtil {

    /**
     * 初始化新单据页面
     */
    public static void initPage(IDataModel model, IFormView view) {
        // Only a null status is replaced, so a loaded bill keeps its own.
        if (model.getValue("billstatus") == null) {
            model.setValue("billstatus", "A");
        }
        DynamicObject applier = (DynamicObject) model.getValue("applier");
        if (applier != null) {
            Image photo = view.getControl("imageap_photo");
            if (photo != null) {
                // The primary key is cast to Long; a key of any other type throws
                // ClassCastException.
                photo.setUrl(ErCommonUtils.getUserImageFullPath((Long) applier.getPkValue()));
            }
            Label name = view.getControl("lb_name");
            if (name != null) {
                name.setText(applier.getString("name"));
            }
        }
        DynamicObject dept = (DynamicObject) model.getValue("org");
        Label deptName = view.getControl("lb_org");
        if (dept != null && deptName != null) {
            deptName.setText(dept.getString("name"));
        }
        Object tel = model.getValue("tel");
        Label telLabel = view.getControl("lb_tel");
        if (telLabel != null) {
            // Unlike the name and department labels, the telephone and position labels are written
            // even when the value is missing, which clears them to null.
            telLabel.setText(tel == null ? null : tel.toString());
        }
        Object position = model.getValue("applierpositionstr");
        Label positionLabel = view.getControl("lab_position");
        if (positionLabel != null) {
            positionLabel.setText(position == null ? null : position.toString());
        }
    }
}
