package kd.fi.er.formplugin.daily.web.tips;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.tips.ReimburseTipsBillTypeEnum;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 报销提示: the reminder text set up per company and bill type (报销提示基础资料 er_reimbursetips),
 * shown on the bill as one line with an expandable detail. A trip request with a loan uses the
 * "出差申请单（借）" text.
 */
public class ReimburseTipsUtils {

    /** 报销提示基础资料 */
    private static final String TIPS_ENTITY = "er_reimbursetips";

    /** 报销提示详情页面 */
    private static final String TIPS_PAGE = "er_reimbursetipsshow";

    /**
     * Tip text last read for the key under CACHE_TIPS_COMPANY.
     */
    private static final String CACHE_TIPS = "reimbursetips";
    /**
     * Company id and tips bill type of the cached text, for example "100_" followed by the bill
     * type.
     */
    private static final String CACHE_TIPS_COMPANY = "reimbursetips_company";
    /**
     * Stored as "true" or "false" by showDetailsControl.
     */
    private static final String CACHE_DEFAULT_SHOW = "reimbursetips_show";

    /**
     * 设置标签文字; a page without the label is left alone.
     */
    public static void setLabelText(String text, String key, IFormView view) {
        Label label = view.getControl(key);
        if (label != null) {
            label.setText(text);
        }
    }

    /**
     * 展开或收起提示详情, and remember the choice for the page.
     */
    public static void showDetailsControl(Boolean show, IFormView view) {
        boolean isShow = Boolean.TRUE.equals(show);
        view.setVisible(isShow, "text_tips", "lbl_closereimburtips");
        view.setVisible(!isShow, "lbl_showreimburtips", "lbl_reimbursetips_simple");
        view.getPageCache().put(CACHE_DEFAULT_SHOW, String.valueOf(isShow));
    }

    /**
     * 页面记住的展开状态, collapsed by default.
     */
    public static Boolean pageCacheDefaultShow(AbstractFormPlugin plugin) {
        // Boolean.valueOf gives false for a missing entry, so a page with no remembered choice
        // stays collapsed.
        return Boolean.valueOf(plugin.getView().getPageCache().get(CACHE_DEFAULT_SHOW));
    }

    /**
     * 当前单据的报销提示, read once per company and tips bill type and kept in the page cache.
     */
    public static String pageCacheTips(AbstractFormPlugin plugin) {
        IFormView view = plugin.getView();
        IDataModel model = view.getModel();
        IPageCache pageCache = view.getPageCache();
        // A form without a company field gives null, so the key starts with "null_" and the query
        // is not limited to a company.
        Long companyId = model.getProperty("company") == null ? null : ErCommonUtils.getPk(model.getValue("company"));
        String billType = tipsBillType(view, model);
        String companyKey = String.valueOf(companyId) + "_" + billType;
        // A matching key means the text was already read, so a company without tips is not queried
        // again either.
        if (StringUtils.equals(pageCache.get(CACHE_TIPS_COMPANY), companyKey)) {
            return pageCache.get(CACHE_TIPS);
        }
        String tips = loadTips(companyId, billType);
        pageCache.put(CACHE_TIPS_COMPANY, companyKey);
        if (tips == null) {
            // Removed rather than left alone, so text cached for an earlier company or bill type
            // cannot show.
            pageCache.remove(CACHE_TIPS);
        } else {
            pageCache.put(CACHE_TIPS, tips);
        }
        return tips;
    }

    /**
     * 是否特殊单据类型: a trip request carrying a loan has its own reminder.
     */
    public static boolean isSpecialType(IFormView view, IDataModel model) {
        // isloan is read only when the form has that field.
        return StringUtils.equals(view.getEntityId(), ReimburseTipsBillTypeEnum.er_tripreqbill.getKey())
                && model.getProperty("isloan") != null && Boolean.TRUE.equals(model.getValue("isloan"));
    }

    /**
     * PC端刷新提示: the first line goes to the one-line label and the whole text to the detail field;
     * without any text the tip area is hidden.
     */
    public static void refreshPcTips(boolean isSpecialType, String detailTips, IDataModel model, IFormView view) {
        boolean hasTips = StringUtils.isNotBlank(detailTips);
        // The whole tip area is hidden when the text is blank.
        view.setVisible(hasTips, "alltipsflex");
        if (!hasTips) {
            return;
        }
        setLabelText(firstLine(detailTips), "lbl_reimbursetips_simple", view);
        // The detail field is written only where the form defines it.
        if (model.getProperty("text_tips") != null) {
            model.setValue("text_tips", detailTips);
        }
        if (isSpecialType) {
            // The type label shows the enum constant name.
            setLabelText(ReimburseTipsBillTypeEnum.er_tripreqbill_loan.name(), "lbl_tipstype", view);
        }
    }

    /**
     * 移动端刷新提示: one line is shown; tapping it opens the whole text.
     */
    public static void refreshMobTips(boolean isSpecialType, String detailTips, IDataModel model, IFormView view) {
        boolean hasTips = StringUtils.isNotBlank(detailTips);
        view.setVisible(hasTips, "alltipsflex");
        if (hasTips) {
            setLabelText(firstLine(detailTips), "lbl_reimbursetips_simple", view);
        }
    }

    /**
     * 打开报销提示详情页面
     */
    public static void showSpecialOrTips(AbstractFormPlugin plugin) {
        String tips = pageCacheTips(plugin);
        if (StringUtils.isBlank(tips)) {
            return;
        }
        IFormView view = plugin.getView();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(TIPS_PAGE);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        Map<String, Object> customParams = new HashMap<>();
        customParams.put("tips", tips);
        // The header name is passed only for bill types the enum lists.
        ReimburseTipsBillTypeEnum billType = ReimburseTipsBillTypeEnum.get(view.getEntityId());
        if (billType != null) {
            customParams.put("headname", billType.name());
        }
        showParameter.setCustomParams(customParams);
        view.showForm(showParameter);
    }

    private static String tipsBillType(IFormView view, IDataModel model) {
        if (isSpecialType(view, model)) {
            return ReimburseTipsBillTypeEnum.er_tripreqbill_loan.name();
        }
        return view.getEntityId();
    }

    private static String loadTips(Long companyId, String billType) {
        // Only enabled tip records whose entry lists this bill type match; queryOne returns a
        // single row.
        QFilter filter = new QFilter("entryentity.billtype", "=", billType);
        filter.and(new QFilter("enable", "=", "1"));
        // Without a company any company's record may match.
        if (companyId != null) {
            filter.and(new QFilter("company", "=", companyId));
        }
        DynamicObject tips = QueryServiceHelper.queryOne(TIPS_ENTITY, "entryentity.tipscontent tipscontent", new QFilter[]{filter});
        return tips == null ? null : tips.getString("tipscontent");
    }

    private static String firstLine(String text) {
        int end = text.indexOf('\n');
        // "A\nB" gives "A"; trim drops a trailing carriage return. Text with no newline is
        // returned whole, untrimmed.
        return end < 0 ? text : text.substring(0, end).trim();
    }
}
