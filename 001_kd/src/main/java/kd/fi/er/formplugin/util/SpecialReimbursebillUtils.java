/*
 * Shared handling for special reimbursement bills, i.e. daily reimbursement bills whose
 * specialbill field has a value. Every step starts from the special type, read from this form or,
 * failing that, its parent form, and reads its settings from the name of the matching specialbill
 * combo item on the daily reimbursement metadata. Those settings restrict and prefill the detail
 * rows' expense item, lock it when the third part is 1, and rebuild the header description from
 * the title and the rows' months. Plugins call these methods from their own events: new bill,
 * field display, row added or changed.
 */
package kd.fi.er.formplugin.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 专项报销单（日常报销单 specialbill 有值）的公共处理。专项类型的下拉项名称格式为“标题,费用项目编码[,是否锁定]”：
 * 明细的费用项目只能是该编码的费用项目，锁定标志为 1 时费用项目不可修改，表头说明由标题和各明细的发生月份组成。
 */
public class SpecialReimbursebillUtils {

    private static final String ENTRY = "expenseentryentity";

    /**
     * 明细费用项目的选择范围限定为专项的费用项目
     */
    public static void addListener(AbstractFormPlugin plugin) {
        // Forms without an expense item field get no listener.
        BasedataEdit expenseItemEdit = plugin.getView().getControl("expenseitem");
        if (expenseItemEdit == null) {
            return;
        }
        expenseItemEdit.addBeforeF7SelectListener(evt -> {
            // The special type is read each time the selector opens, so a change of type applies
            // to the next selection.
            String[] info = getSpecialInfo(getSpecialType(plugin.getView()));
            if (info != null && info.length >= 2) {
                // The selector is limited to the expense item whose number is the second part of
                // the combo name.
                evt.addCustomQFilter(new QFilter("number", "=", info[1]));
            }
        });
    }

    /**
     * 新建专项报销单：记下专项类型（页面参数 specialbill），已有明细填入专项的费用项目，并生成说明
     */
    public static void setExpenseInfoAfterAddNewSpecail(AbstractFormPlugin plugin) {
        IDataModel model = plugin.getView().getModel();
        // The type comes from the page's custom parameter specialbill; without it the bill is
        // treated as ordinary and nothing is set.
        Object specialType = plugin.getView().getFormShowParameter().getCustomParams().get("specialbill");
        if (specialType == null || StringUtils.isEmpty(specialType.toString())) {
            return;
        }
        model.setValue("specialbill", specialType.toString());
        for (int i = 0; i < model.getEntryRowCount(ENTRY); i++) {
            // Each existing row gets the expense item, and the description is rebuilt once
            // afterwards.
            setSpecialExpenseItem(model, specialType.toString(), i);
        }
        setDescriptionAfterChangeRow(plugin);
    }

    /**
     * 按专项类型显示专项字段；锁定的专项不允许修改明细的费用项目
     */
    public static void setSpecialFiled(String specialType, AbstractFormPlugin plugin) {
        boolean special = StringUtils.isNotEmpty(specialType);
        // The field is hidden for bills without a special type.
        plugin.getView().setVisible(special, "specialbill");
        String[] info = special ? getSpecialInfo(specialType) : null;
        if (info != null && info.length >= 3 && "1".equals(info[2])) {
            // The field is disabled only when the third part is 1; this method never enables it
            // again.
            plugin.getView().setEnable(Boolean.FALSE, "expenseitem");
        }
    }

    /**
     * 新增的明细行填入专项的费用项目，并重新生成说明
     */
    public static void afterAddDetailEntry(AbstractFormPlugin plugin) {
        IDataModel model = plugin.getView().getModel();
        String specialType = getSpecialType(plugin.getView());
        if (StringUtils.isEmpty(specialType)) {
            return;
        }
        // The added row is taken to be the last row of the entry; an empty entry skips the prefill
        // but still rebuilds the description.
        int rowIndex = model.getEntryRowCount(ENTRY) - 1;
        if (rowIndex >= 0) {
            setSpecialExpenseItem(model, specialType, rowIndex);
        }
        setDescriptionAfterChangeRow(plugin);
    }

    /**
     * 表头说明：专项标题加各明细的发生月份，如“通讯费(2023-01,2023-02)”
     */
    public static void setDescriptionAfterChangeRow(AbstractFormPlugin plugin) {
        IDataModel model = plugin.getView().getModel();
        String[] info = getSpecialInfo(getSpecialType(plugin.getView()));
        // No description is built for bills without a known special type or forms without a
        // description field.
        if (info == null || model.getProperty("description") == null) {
            return;
        }
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        // A linked set records each month once, in the order rows first show it; rows without an
        // occurrence date add nothing.
        Set<String> months = new LinkedHashSet<>();
        DynamicObjectCollection rows = model.getEntryEntity(ENTRY);
        for (DynamicObject row : rows) {
            Date happenDate = row.getDate("happendate");
            if (happenDate != null) {
                months.add(monthFormat.format(happenDate));
            }
        }
        // With no dated rows the description is the title alone; otherwise the months are joined
        // by commas inside parentheses after it.
        String description = months.isEmpty() ? info[0] : String.format("%s(%s)", info[0], String.join(",", months));
        model.setValue("description", description);
    }

    /**
     * 当前单据的专项类型；移动端拆分录入页面取父单据的
     */
    private static String getSpecialType(IFormView view) {
        // The value is read only when this form has the field; otherwise, as on a mobile
        // split-entry page, the parent form's value is used.
        Object specialType = view.getModel().getProperty("specialbill") != null ? view.getModel().getValue("specialbill") : null;
        if (specialType == null && view.getParentView() != null) {
            specialType = view.getParentView().getModel().getValue("specialbill");
        }
        return specialType == null ? null : specialType.toString();
    }

    /**
     * 专项类型下拉项名称的各段：标题、费用项目编码、是否锁定；没有该类型时为 null
     */
    private static String[] getSpecialInfo(String specialType) {
        if (StringUtils.isEmpty(specialType)) {
            return null;
        }
        // Settings come from the metadata of the daily reimbursement bill whatever form is
        // calling, so every special type must be a combo item there.
        ComboProp prop = (ComboProp) EntityMetadataCache.getDataEntityType("er_dailyreimbursebill").getProperties()
                .get("specialbill");
        if (prop == null) {
            return null;
        }
        for (ValueMapItem item : prop.getComboItems()) {
            if (specialType.equals(item.getValue())) {
                // The localized name is split on commas, e.g. "title,code,1" gives three parts; a
                // name without commas gives only the title, and callers needing the code then do
                // nothing.
                return item.getName().getLocaleValue().split(",");
            }
        }
        return null;
    }

    private static void setSpecialExpenseItem(IDataModel model, String specialType, int rowIndex) {
        String[] info = getSpecialInfo(specialType);
        if (info == null || info.length < 2) {
            return;
        }
        // The expense item is looked up by number; no match leaves the row's expense item
        // unchanged.
        DynamicObject expenseItem = QueryServiceHelper.queryOne("er_expenseitemedit", "id",
                new QFilter[]{new QFilter("number", "=", info[1])});
        if (expenseItem != null) {
            model.setValue("expenseitem", expenseItem.getLong("id"), rowIndex);
        }
    }
}
