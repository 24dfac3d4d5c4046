/*
 * Test employee amount service in which both amount queries return the number stored under the
 * config key "Amont.Ctrl.Ext.Employee", whatever arguments are passed. The detail query returns
 * one fixed sample bill. No method touches stored reimbursement data, so quota checks can be
 * exercised against amounts set in configuration.
 */
package kd.fi.er.business.daily.amount.service.impl.test;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.daily.amount.service.EmployeeReimAmountService;
import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;
import kd.fi.er.business.utils.ErStdConfig;

public class EmployeeReimAmountServiceImpl implements EmployeeReimAmountService {

    private static final Log log = LogFactory.getLog(EmployeeReimAmountServiceImpl.class);


    @Override
    public BigDecimal getEmployeeCurrentInReimbursedAmountBetween(Long companyId, Long userId, Long expenseItemId, Long currencyId, LocalDate beginDate, LocalDate endDate, Map<String, Object> otherParams) {
        // Zero is the fallback kept when the read or the parse fails.
        BigDecimal result = BigDecimal.ZERO;
        try {
            // A missing key makes new BigDecimal throw NullPointerException, and text such as
            // "abc" makes it throw NumberFormatException; both are caught, logged, and zero is
            // returned.
            String amount =  ErStdConfig.get("Amont.Ctrl.Ext.Employee");
            result = new BigDecimal(amount);
        } catch (Exception e) {
            log.error("后台数据有问题：", e);
        }
        if (result == null) {
            result = BigDecimal.ZERO;
        }
        return result;
    }

    @Override
    public BigDecimal getEmployeeReimbursedAmountBetween (Long companyId, Long userId, Long expenseItemId, Long currencyId, LocalDate beginDate, LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams){
        // Same read and fallback as the in-progress query, so both methods always report the same
        // amount for the same configuration.
        BigDecimal result = BigDecimal.ZERO;
        try {
            String amount =  ErStdConfig.get("Amont.Ctrl.Ext.Employee");
            result = new BigDecimal(amount);
        } catch (Exception e) {
            log.error("后台数据有问题：", e);
        }
        if (result == null) {
            result = BigDecimal.ZERO;
        }
        return result;
    }

    @Override
    public List<ReimburseAmountDetailBean> getEmployeeReimbursedAmountDetailBetween(Long companyId, Long userId, Long expenseItemId, Long currencyId, LocalDate beginDate, LocalDate endDate, List<Long> notInIds, Map<String, Object> otherParams) {
        // Builds a single sample bill with id 10086, bill number test001, today's date and amount
        // 10086, pointing at the er_tripreimbursebill form and its mobile form; the user, dates
        // and other arguments are ignored.
        ReimburseAmountDetailBean bean = new ReimburseAmountDetailBean();
        bean.setBillId(10086L);
        bean.setBillName(ResManager.loadResFormat(ResManager.loadKDString("测试个人额度单据", "EmployeeReimAmountServiceImpl_0", "fi-er-business", new Object[0]), "EmployeeReimAmountServiceImpl_0", "fi-er-business", new Object[0]));
        bean.setBillno("test001");
        bean.setHappenedDate(LocalDate.now());
        bean.setMetaKey("er_tripreimbursebill");
        bean.setMobFormKey("er_tripreimbursebill_mob");
        bean.setReimburseAmount(new BigDecimal("10086"));
        // Guava's Lists.newArrayList returns a mutable list holding just this bean.
        return Lists.newArrayList(bean);
    }

}
