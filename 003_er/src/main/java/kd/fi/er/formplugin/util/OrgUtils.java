/*
 * Controls whether an organisation field's selection list includes frozen organisations. Both
 * public methods ignore controls that are not OrgEdit. Otherwise they register a listener that
 * writes the chosen flag under "isIncludeFreeze" into the custom parameters of the F7 selection
 * form just before it opens.
 */
package kd.fi.er.formplugin.util;

import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.field.OrgEdit;

/**
 * 组织部分方法工具类
 */
public class OrgUtils {


    /**
     * 不显示已冻结的组织
     * @param control 该组织视图字段
     */
    public static void excludeFreezeOrg(Control control) {
        OrgEdit orgEdit = null;
        if (control instanceof OrgEdit) {
            orgEdit = (OrgEdit) control;
        } else {
            return;
        }
        isIncludeFreezeOrg(orgEdit, false);
    }

    /**
     * 包含已冻结组织
     *
     * @param control 该组织视图字段
     */
    public static void includeFreezeOrg(Control control) {
        OrgEdit orgEdit = null;
        if (control instanceof OrgEdit) {
            orgEdit = (OrgEdit) control;
        } else {
            return;
        }
        isIncludeFreezeOrg(orgEdit, true);
    }

    private static void isIncludeFreezeOrg(OrgEdit orgEdit, Boolean isInclude) {
        // Each call adds another listener, so calling both methods on one control registers two
        // listeners that write the same key.
        orgEdit.addBeforeF7SelectListener(beforeF7SelectEvent -> {
            //设置自定义参数，标识是否包含冻结组织
            Map<String, Object> customParams = beforeF7SelectEvent.getFormShowParameter().getCustomParams();
            customParams.put("isIncludeFreeze", isInclude);
        });
    }


}
