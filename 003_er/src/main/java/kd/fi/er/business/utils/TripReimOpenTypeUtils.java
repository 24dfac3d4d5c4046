/*
 * Works out which trip-reimbursement open type applies, either by user or by company, and checks
 * that it agrees with the bill kind held on a form.
 */
package kd.fi.er.business.utils;

import kd.bos.form.IFormView;
import kd.fi.er.common.model.trip.TripReimburseOpenType;

import org.apache.commons.lang3.StringUtils;

/**
 * 判断出差单/申请的开启类型的工具类
 */
public class TripReimOpenTypeUtils {

    /**
     * 校验出差开启类型与单据的单据类别是否一致
     * 
     * @param view
     * @param userId 申请人id
     * @param oldCompanyId 申请关联组织id
     * @param newCompanyId 提交组织id
     */
    public static boolean isSameType(IFormView view, Long userId, Long oldCompanyId,
            Long newCompanyId) {
        // The type is resolved first in every case. The check passes whenever no bill kind can be
        // read: a null view, a missing billkind field or a null value.
        String tripType = getTripReimburseOpenType(oldCompanyId, newCompanyId, userId);
        String billKind = null;
        if (view != null
                && view.getModel().getDataEntity(true).getDynamicObjectType().getProperties().get("billkind") != null) { // 单据存在单据类别字段
            billKind = (String) view.getModel().getValue("billkind");
        }
        if (billKind != null) {
            if (!TripReimburseOpenType.isSameType(tripType, billKind)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取出差报销类型：按人员开启时取人员的类型，否则取提交组织的类型
     */
    public static String getTripReimburseOpenType(Long oldCompanyId, Long newCompanyId,
            Long userId) {
        // Only oldCompanyId's setting chooses the source; newCompanyId is read only when that
        // setting is not "1".
        String type = SystemParamterUtil.getTripReimburseOpenType(oldCompanyId);
        if (StringUtils.equals(type, "1")) {
            return SystemParamterUtil.getTripReimburseTypeByUser(userId);
        } else {
            return SystemParamterUtil.getTripReimburseType(newCompanyId);
        }
    }
}
