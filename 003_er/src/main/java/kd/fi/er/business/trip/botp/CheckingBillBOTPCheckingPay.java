/*
 * Conversion plugin that pushes trip checking bills into a payment checking record and rebuilds
 * its detail entries itself. beforeBuildRowCondition blocks the push when a selected bill fails
 * the balance, status or pay-bill tests. afterBuildQueryParemeter loads the source fields that
 * afterCreateLink reads through the field property map. afterFieldMapping stamps the current user
 * as applier. afterCreateLink clears the mapped entries and, for each source row, adds a ticket
 * row and a service-fee row, each with one link row back to its source. Subclasses change only
 * isRefound and the list of extra source fields.
 */
package kd.fi.er.business.trip.botp;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;

/**
 * <p>出差-行程核销单下推核销记录单云端插件</p>
 */
public class CheckingBillBOTPCheckingPay extends AbstractConvertPlugIn {
    protected static final String CHECKINGENTRY = "entryentity";
    protected static final String CHECKINGENTRY_LK = "entryentity_lk";

    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        super.beforeBuildRowCondition(e);
        List<ListSelectedRow> selectedRows = e.getSelectedRows();
        List<Object> pkLists = selectedRows.stream().map(v -> v.getPrimaryKeyValue()).collect(Collectors.toList());
        // The three exclusion tests are joined by or and then limited to the selected ids. If any
        // selected bill comes back, the billstatus '-1' condition is applied to the whole push.
        String selectProperties = "id, ordernum, billstatus, isbalance, paybillnum, paybillid";
        QFilter filter = new QFilter("isbalance", "!=", "1");
        filter.or("billstatus", "!=", "C");
        filter.or("paybillid", "!=", 0);
        filter.and("id", "in", pkLists);
        DynamicObjectCollection sourceBills = QueryServiceHelper.query(this.getSrcMainType().getName(), selectProperties,
                new QFilter[]{filter});
        if (sourceBills != null && sourceBills.size() > 0) {
            // 存在不能生成的行，使得无规则符合条件
            // 设置无效过滤条件
            e.setCustFilterDesc(ResManager.loadKDString("无", "CheckingBillBOTPCheckingPay_0", "fi-er-business", new Object[0]));
            e.setCustFilterExpression(" billstatus = '-1' ");
            QFilter qFilter = new QFilter("billstatus", "=", "-1");
            e.getCustQFilters().add(qFilter);
        }
    }

    /**
     * 增加一对多规则的源单字段
     * @param e
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        // Every field listed here is read in afterCreateLink or setTicketNum through
        // e.getFldProperties(). Dropping one leaves propMap.get returning null there.
        e.addSrcField("formid");
        e.addSrcField("id");
        e.addSrcField("settledept");
        e.addSrcField("sourcebookedid");
        e.addSrcField("totalamount");
        e.addSrcField("servicefee");
        e.addSrcField("serviceamounttax");
        e.addSrcField("servicedeductrate");
        e.addSrcField("orderamounttax");
        e.addSrcField("orderdeductrate");
        e.addSrcField("orderstatus");
        e.addSrcField("paybillnum");
        e.addSrcField("appliercompany");
        e.addSrcField("applierdept");
        e.addSrcField("applier");
        e.addSrcField("ticketnum");
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        BillEntityType targetEntityType = this.getTgtMainType();
        String targetEntityNumber = targetEntityType.getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();

            // Every target bill in the batch gets the same applier, company and department, taken
            // from the current user's default data.
            Long userId = CommonServiceHelper.getCurrentUserID();
            Map<String, Object> userMap = CoreBaseBillServiceHelper.createNewData(userId);
            Long appliercompanyId = (Long) userMap.get("company");
            Long applierdeptId = (Long) ((DynamicObject) userMap.get("org")).getPkValue();

            targetBill.set("applier_id", userId);
            targetBill.set("appliercompany_id", appliercompanyId);
            targetBill.set("applierdept_id", applierdeptId);
        }
    }

    /**
     * 由于一对多，行程entry需要clear，因此自己处理
     * @param e
     */
    @Override
    public void afterCreateLink(AfterCreateLinkEventArgs e) {
        super.afterCreateLink(e);

        // 核销单EntryType
        EntryType checkingEntryType = (EntryType) this.getTgtMainType().getAllEntities().get(CHECKINGENTRY);
        Map<String, DynamicProperty> propMap = e.getFldProperties();
        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        // 目标单设置源单
        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();
            DynamicObjectCollection checkingEntrys = targetBill.getDynamicObjectCollection(CHECKINGENTRY);
            // Bills with no mapped entries are left as they are. For the others, the mapped rows
            // are discarded and rebuilt from the source rows.
            if (checkingEntrys == null || checkingEntrys.size() < 1) {
                continue;
            }
            checkingEntrys.clear();
            //源单
            List<DynamicObject> srcRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
            for (DynamicObject srcRow : srcRows) {
                String formid = String.valueOf(propMap.get("formid").getValue(srcRow));
                // The table id of the source form is stored in each link row so the record can
                // point back to its source bill.
                Long sourceTableId =  EntityMetadataCache.loadTableDefine(formid, formid).getTableId();

                // 获取源单相关信息
                Long billid = srcRow.getLong("id");// 源单id
                String billNo = srcRow.getString("billno");// 源单编号
                Long costOrg = (Long) propMap.get("settledept").getValue(srcRow); // 核算公司部门
                Long bookUser = (Long) propMap.get("sourcebookedid").getValue(srcRow); // 源单登记人
                BigDecimal totalAmount = (BigDecimal) propMap.get("totalamount").getValue(srcRow); // 源单总金额
                BigDecimal servicefee = (BigDecimal) propMap.get("servicefee").getValue(srcRow); // 源单服务费含税
                BigDecimal servicefeeRate = (BigDecimal) propMap.get("servicedeductrate").getValue(srcRow); // 源单服务费税率
                BigDecimal servicefeeTax = (BigDecimal) propMap.get("serviceamounttax").getValue(srcRow); // 源单服务费税额
                // Worked figures: total 1000, service fee 30, service tax 1.70 give a service
                // amount without tax of 28.30 and a ticket amount of 970. A ticket tax of 80 gives
                // 890 without tax. For a refund, rate and tax become 0 and the amount without tax
                // is 970.
                BigDecimal servicefeeNotTax = servicefee.subtract(servicefeeTax); // 源单服务费不含税
                BigDecimal ticketAmount = totalAmount.subtract(servicefee); // 源单票务含税

                // 退票时票务税率与税额置零
                boolean refoundTickets = isRefound(propMap, srcRow);
                BigDecimal ticketRate = refoundTickets ? BigDecimal.ZERO : (BigDecimal)propMap.get("orderdeductrate").getValue(srcRow); // 源单机票扣点率
                BigDecimal ticketTax = refoundTickets ? BigDecimal.ZERO : (BigDecimal)propMap.get("orderamounttax").getValue(srcRow); // 源单机票税额
                BigDecimal ticketNotTax = totalAmount.subtract(servicefee).subtract(ticketTax); // 源单机票不含税

                // 票务行
                if (ticketAmount.compareTo(BigDecimal.ZERO) != 0) {
                    DynamicObject checkingRowTicket = new DynamicObject(checkingEntryType);
                    // seq continues across source rows: the first source gives rows 1 and 2, the
                    // next gives 3 and 4.
                    checkingRowTicket.set("seq", checkingEntrys.size() + 1); // 序号
                    checkingRowTicket.set("checkingbillid", billid); //源单id
                    checkingRowTicket.set("checkingbillnum", billNo); //源单编号
                    checkingRowTicket.set("dept_id", costOrg); // 成本承担部门
                    checkingRowTicket.set("user_id", bookUser); // 员工
                    checkingRowTicket.set("serviceitem", "TICKET"); // 费用项目
                    checkingRowTicket.set("actentryamount", ticketAmount); // 核销单含税金额
                    checkingRowTicket.set("taxrate", ticketRate);// 税率
                    checkingRowTicket.set("taxamount", ticketTax);// 进项税额
                    checkingRowTicket.set("notaxoriamount", ticketNotTax);// 不含税金额
                    // 差标行程
                    setTicketNum(propMap, srcRow, checkingRowTicket);
                    // 下推记录id
                    this.buildLkEntry(sourceTableId, billid, checkingRowTicket);
                    // 加入行程
                    checkingEntrys.add(checkingRowTicket);
                }

                // 服务费行
                if (servicefee.compareTo(BigDecimal.ZERO) != 0) {
                    DynamicObject checkingRowService = new DynamicObject(checkingEntryType);
                    checkingRowService.set("seq", checkingEntrys.size() + 1); // 序号
                    checkingRowService.set("checkingbillid", billid); //源单id
                    checkingRowService.set("checkingbillnum", billNo); //源单编号
                    checkingRowService.set("dept_id", costOrg); // 成本承担部门
                    checkingRowService.set("user_id", bookUser); // 员工
                    checkingRowService.set("serviceitem", "SERVICE"); // 费用项目

                    checkingRowService.set("actentryamount", servicefee); // 核销单含税金额
                    checkingRowService.set("taxrate", servicefeeRate);// 税率
                    checkingRowService.set("taxamount", servicefeeTax);// 进项税额
                    checkingRowService.set("notaxoriamount", servicefeeNotTax);// 不含税金额

                    // 下推记录id
                    this.buildLkEntry(sourceTableId, billid, checkingRowService);
                    // 加入行程
                    checkingEntrys.add(checkingRowService);
                }
            }
        }
    }

    /**
     * Because of the && short-circuit, the ticket status is read only for plane checking bills.
     * The ticketstatus field is requested only by the plane subclass, so other forms never touch
     * it. Only statuses UNUSED, USED or CHANGED mark the row as a travel-standard trip and copy
     * the ticket number.
     */
    private void setTicketNum(Map<String, DynamicProperty> propMap, DynamicObject srcRow, DynamicObject checkingRowTicket) {
        if ("er_planecheckingbill".equals(propMap.get("formid").getValue(srcRow))
                && Arrays.asList("UNUSED", "USED", "CHANGED").contains(propMap.get("ticketstatus").getValue(srcRow))) {
            checkingRowTicket.set("travelbill", true); // 差标行程
            checkingRowTicket.set("ticketnum", propMap.get("ticketnum").getValue(srcRow)); // 票号
        }
    }

    /**
     * 源单是否为退票
     * true 时票务行税率与税额置零
     * @param propMap
     * @param sourceBill
     * @return
     */
    protected boolean isRefound(Map<String, DynamicProperty> propMap, DynamicObject sourceBill) {
        // In the base class no source row counts as a refund, so ticket rows keep their source tax
        // rate and tax amount.
        return false;
    }

    /**
     * 构造单据下推记录行
     * @param sourceTableId 源单表单id
     * @param billid 源单id
     * @param checkingRow 核销单行
     */
    protected void buildLkEntry(Long sourceTableId, Long billid, DynamicObject checkingRow) {
        // Each call receives a freshly created entry row, so the single link row with seq 1 is the
        // only one on that entry. Both the bill id and the row id point to the source bill header.
        DynamicObjectCollection checkingRowTicketLinkRows = checkingRow.getDynamicObjectCollection(CHECKINGENTRY_LK);
        DynamicObject offLinkRow = new DynamicObject(checkingRowTicketLinkRows.getDynamicObjectType());
        offLinkRow.set("seq", 1);
        offLinkRow.set("entryentity_lk_stableid",sourceTableId);
        offLinkRow.set("entryentity_lk_sbillid",billid);
        offLinkRow.set("entryentity_lk_sid",billid);
        checkingRowTicketLinkRows.add(offLinkRow);
    }
}
