/*
 * Runs the unaudit operation on expense quota records. A validator rejects records older than last
 * year, records that have adjustment records derived from them, and records whose quota bills have
 * already used. Records that pass are stamped back to status "0", and at the end of the
 * transaction the sources of adjustment records are reset to status '1'. The usage check builds a
 * QuotaAmountBO from the record's company, expense item, year, owner and currency, and asks the
 * control mode chosen by QuotaCtrlModeFactory how much has been reimbursed.
 */
package kd.fi.er.opplugin.web.reimctl;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.reimamountctl.mode.QuotaCtrlMode;
import kd.fi.er.business.reimamountctl.mode.QuotaCtrlModeFactory;
import kd.fi.er.business.reimamountctl.model.QuotaAmountBO;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用-员工费用额度记录反审核操作插件
 * 费用-人员部门费用额度反审核
 */
public class ErReimCtlUnAuditOp extends AbstractOperationServicePlugIn {

    private static final Log log = LogFactory.getLog(ErReimCtlUnAuditOp.class);

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {

        // Loads only the fields that the validator, the status stamping and the source-record
        // update read.
        List<String> keys = e.getFieldKeys();
        keys.add("amounttype");
        keys.add("company");
        keys.add("dept");
        keys.add("employee");
        keys.add("expenseitem");
        keys.add("employee");
        keys.add("currency");
        keys.add("dateyear");
        keys.add("auditStatus");
        keys.add("auditor");
        keys.add("modifier");
        keys.add("modifytime");
        keys.add("wbsrcbillid");
        keys.add("wbsrcbilltype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {

        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] extDataEntities = this.getDataEntities();

                LocalDate localDate = LocalDate.now();
                // The year limit is measured against the server's current date, so the allowed
                // window moves forward each new year.
                int currentYear = localDate.getYear();

                for (ExtendedDataEntity extDataEntity : extDataEntities) {
                    DynamicObject obj = extDataEntity.getDataEntity();
                    String dateyear =obj.getString("dateyear");
                    // dateyear is stored as text and parsed as a decimal year.
                    int year = Integer.parseInt(dateyear);
                    // With current year Y, records for Y-1, Y and later pass, while a record for
                    // Y-2 or earlier is rejected and gets no further checks.
                    if (year < (currentYear - 1)) {
                        addErrorMessage(extDataEntity,ResManager.loadKDString("只有今年和上一年的额度记录允许反审核。","ErReimCtlUnAuditOp_0","fi-er-opplugin",new Object[0]));
                    } else {
                        // Looks for any record of the same entity that was created as an
                        // adjustment of this one, matched by its source id and the
                        // er_reimctl_modify source type.
                        QFilter reimburseAmountFilter = new QFilter("wbsrcbillid", "=",obj.getPkValue());
                        reimburseAmountFilter.and(new QFilter("wbsrcbilltype", "=","er_reimctl_modify"));
                        boolean exists = QueryServiceHelper.exists(obj.getDynamicObjectType().getName(), new QFilter[]{reimburseAmountFilter});
                        //下游存在调整的额度数据，不允许进行反审核
                        if(exists) {
                            addErrorMessage(extDataEntity,ResManager.loadKDString("下游存在调整的额度数据，不允许进行反审核。","ErReimCtlUnAuditOp_1","fi-er-opplugin",new Object[0]));
                        } else {
                            //当前组织未启用额度控制时不做额度占用校验
                            if (!SystemParamterUtil.isEnableReimburseControlByCompany(ErCommonUtils.getPk(obj.getDynamicObject("company")))) {
                                log.info("当前组织没有启用额度控制");
                                continue;
                            }
                            QuotaAmountBO reimAmountBO = new QuotaAmountBO();
                            //组织id 用于控制对应规则
                            reimAmountBO.setCompanyId(ErCommonUtils.getPk(obj.getDynamicObject("company")));
                            //部门额度和个人额度的管控单据类型
                            List<String> deptCltList = new ArrayList();
                            // Bill types "1", "2" and "3" are counted for both department and
                            // personal quotas, so usage by any of them blocks unaudit.
                            deptCltList.add("1");
                            deptCltList.add("2");
                            deptCltList.add("3");
                            reimAmountBO.setDeptCtlBill(deptCltList);
                            reimAmountBO.setEmpCtlBill(deptCltList);

                            //周期范围
                            LocalDate startDate = LocalDate.of(year,1,1);
                            LocalDate endDate = LocalDate.of(year,12,31);
                            reimAmountBO.setHappenDatePeriod(new LocalDate[]{ startDate, endDate });
                            QuotaCtrlUtil.genQuotaExpItem(reimAmountBO, ErCommonUtils.getPk(obj.getDynamicObject("expenseitem")));
                            QuotaCtrlMode quotaCtrlMode = QuotaCtrlModeFactory.getQuotaCtrlMode(reimAmountBO);
                            // A null mode means no control mode matched the expense item's quota
                            // settings, so the record is rejected rather than treated as unused.
                            if (quotaCtrlMode == null) {
                                addErrorMessage(extDataEntity, ResManager.loadKDString("请检查该额度对应费用项目的【额度控制】选项是否匹配额度控制类型！","ErReimCtlUnAuditOp_2", "fi-er-opplugin", new Object[0]));
                            } else {
                                String amountType = obj.getString("amounttype");
                                //个人
                                if(StringUtils.equals(amountType, "1")){
                                    reimAmountBO.setUserOrDeptId(ErCommonUtils.getPk(obj.getDynamicObject("employee")));
                                    String personCtlCurrency = SystemParamterUtil.getPersonCtlCurrency(ErCommonUtils.getPk(obj.getDynamicObject("company")));
                                    // The record's own currency is passed as both currency
                                    // arguments.
                                    QuotaCtrlUtil.genQuotaCurrency(reimAmountBO, personCtlCurrency, ErCommonUtils.getPk(obj.getDynamicObject("currency")), ErCommonUtils.getPk(obj.getDynamicObject("currency")));
                                } else {
                                    reimAmountBO.setUserOrDeptId(ErCommonUtils.getPk(obj.getDynamicObject("dept")));
                                    String deptCtrlCurrency = SystemParamterUtil.getDeptCtlCurrency(ErCommonUtils.getPk(obj.getDynamicObject("company")));
                                    QuotaCtrlUtil.genQuotaCurrency(reimAmountBO, deptCtrlCurrency, ErCommonUtils.getPk(obj.getDynamicObject("currency")), ErCommonUtils.getPk(obj.getDynamicObject("currency")));
                                }
                                BigDecimal usedResult = quotaCtrlMode.getReimedAmount(reimAmountBO);

                                // Any reimbursed amount above zero means the quota has been used,
                                // while zero passes.
                                if(usedResult.compareTo(BigDecimal.ZERO) > 0) {
                                    addErrorMessage(extDataEntity, ResManager.loadKDString("该额度记录已被单据使用，不允许进行反审核。","ErReimCtlUnAuditOp_3", "fi-er-opplugin", new Object[0]));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        RequestContext requestContext = RequestContext.get();
        for (DynamicObject dataEntity : dataEntities) {
            // Status "0" returns the record to unaudited; the auditor field is overwritten with
            // the current user, not cleared.
            dataEntity.set("auditStatus", "0");
            dataEntity.set("auditor", requestContext.getUserId());
            dataEntity.set("modifier", requestContext.getUserId());
            dataEntity.set("modifytime", new Date());
        }
    }

    /**
     * 更新关联单据的审核状态
     * @param e
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Runs after super, so the source update follows the framework's own end-of-transaction
        // work.
        wbSrcBill(e);
    }

    private void wbSrcBill(EndOperationTransactionArgs e){
        //本次操作的额度记录集合
        DynamicObject[] dataEntities = e.getDataEntities();
        Set<Long> srcBillIds = new HashSet<>();
        for (DynamicObject bill : dataEntities) {
            String srcType = (String)bill.get("wbsrcbilltype");
            // Collects the distinct non-zero source ids of records that came from an adjustment.
            if("er_reimctl_modify".equals(srcType)) {
                Long srcId = (Long)bill.get("wbsrcbillid");
                if(srcId != null && srcId.longValue() != 0) {
                    srcBillIds.add(srcId);
                }
            }
        }
        if(srcBillIds.size() > 0) {
            QFilter qf = new QFilter("id", "in", srcBillIds);
            DynamicObject[] bills = BusinessDataServiceHelper.load(billEntityType.getName(),
                    "id,auditStatus", new QFilter[]{qf});
            for(int i = 0; i < bills.length; i++) {
                DynamicObject applyBill = bills[i];
                // Sources go back to '1', which undoes the '2' that the audit operation set on
                // them.
                applyBill.set("auditStatus", '1');
            }
            SaveServiceHelper.save(bills);
        }
    }
}
