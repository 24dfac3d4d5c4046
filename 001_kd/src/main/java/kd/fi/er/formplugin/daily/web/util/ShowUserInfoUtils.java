/*
 * Fills the PC bill's applier area from the model. The photo URL comes from the applier's primary
 * key, and each base-info field found on the model writes one label; the position label comes from
 * applierpositionstr. setLabel turns each value into text, and hiddenChangeApplier hides the
 * change-applier button.
 */
package kd.fi.er.formplugin.daily.web.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * PC端单据的申请人信息区域: the applier's photo and the base-info labels, each named after its field
 * with a "V" suffix (the position label is "applierpositionv").
 */
public class ShowUserInfoUtils {

    /** 更换申请人按钮 */
    private static final String CHANGE_APPLIER = "changeapplier";

    /** 基本信息区域显示的字段 */
    private static final String[] BASE_INFO_FIELDS = {"applier", "org", "company", "costdept", "costcompany", "tel"};

    /**
     * 初始化基本信息(头像、申请人、部门、公司、电话、岗位等)
     */
    public static void initUserInfo(IDataModel model, IFormView view) {
        DynamicObject applier = (DynamicObject) model.getValue("applier");
        // With no applier the photo is left as it is.
        if (applier != null) {
            Image applierPic = view.getControl("applierpic");
            if (applierPic != null) {
                // The primary key is cast to Long, so the applier's key must be a Long.
                applierPic.setUrl(ErCommonUtils.getUserImageFullPath((Long) applier.getPkValue()));
            }
        }
        for (String field : BASE_INFO_FIELDS) {
            if (model.getProperty(field) != null) {
                // For example, field costdept writes to the label keyed costdeptV.
                setLabel(view, field + "V", model.getValue(field));
            }
        }
        if (model.getProperty("applierpositionstr") != null) {
            setLabel(view, "applierpositionv", model.getValue("applierpositionstr"));
        }
    }

    /**
     * 隐藏变更申请人按钮
     */
    public static void hiddenChangeApplier(IFormView view) {
        view.setVisible(false, CHANGE_APPLIER);
    }

    private static void setLabel(IFormView view, String key, Object value) {
        Label label = view.getControl(key);
        if (label == null) {
            return;
        }
        String text = null;
        // A referenced record shows its localized name, another value shows its toString(), and
        // null clears the label text.
        if (value instanceof DynamicObject) {
            ILocaleString name = ((DynamicObject) value).getLocaleString("name");
            text = name == null ? null : name.getLocaleValue();
        } else if (value != null) {
            text = value.toString();
        }
        label.setText(text);
    }
}
