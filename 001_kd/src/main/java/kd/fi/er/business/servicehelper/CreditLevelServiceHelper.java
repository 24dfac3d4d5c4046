/*
 * Looks up a user's enabled credit archive and either returns its credit level name or opens the
 * archive in a modal view. Both public methods go through queryCreditFile, which fetches the
 * archive id and the level name in one query.
 */
package kd.fi.er.business.servicehelper;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 报销人信用等级: each user's enabled credit archive (信用档案 er_creditfiles) holds the user's credit
 * level, shown beside the applier on the bill.
 */
public class CreditLevelServiceHelper {

    /** 信用档案 */
    private static final String CREDIT_FILES = "er_creditfiles";

    /**
     * 用户的信用等级名称; null when the user has no enabled archive or no level.
     */
    public static String getCreditLevelByUserAndView(String userId, IFormView view) {
        // The view argument is not read here; the result depends only on the archive query.
        DynamicObject creditFile = queryCreditFile(userId);
        if (creditFile == null) {
            return null;
        }
        String level = creditFile.getString("creditlevelname");
        // A level that is missing or blank comes back as null, the same as having no archive.
        return StringUtils.isBlank(level) ? null : level;
    }

    /**
     * 查看用户的信用档案
     */
    public static void showCreditFilesForm(IFormView view, String userId) {
        DynamicObject creditFile = queryCreditFile(userId);
        if (creditFile == null) {
            // With no archive the user sees a tip instead of an empty form.
            view.showTipNotification(ResManager.loadKDString("当前申请人没有信用档案。", "CreditLevelServiceHelper_0", "fi-er-business"));
            return;
        }
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId(CREDIT_FILES);
        // The archive is opened by the id from the query, in view status and as a modal window.
        showParameter.setPkId(creditFile.get("id"));
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    private static DynamicObject queryCreditFile(String userId) {
        // A blank user id returns null without running a query.
        if (StringUtils.isBlank(userId)) {
            return null;
        }
        // userId must be a numeric string; Long.valueOf throws NumberFormatException otherwise.
        QFilter filter = new QFilter("user", "=", Long.valueOf(userId));
        filter.and(new QFilter("enable", "=", "1"));
        // The level name is read through the alias creditlevelname, which the getter above reads
        // back.
        return QueryServiceHelper.queryOne(CREDIT_FILES, "id, creditlevel.name creditlevelname", new QFilter[]{filter});
    }
}
