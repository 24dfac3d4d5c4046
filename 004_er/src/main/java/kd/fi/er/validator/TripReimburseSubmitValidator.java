/*
 * Runs the submit checks for trip reimbursement bills, one bill at a time. Checks run in a fixed
 * order: travel area when trip standards are on, a positive approved amount, then per trip its
 * dates, exchange rates, tax against amount, zero trip amounts and trip amount against detail sum.
 * Payee rows and disabled banks come next, then new-version required fields, then travel orders
 * already reimbursed. Most failures add one message and skip the rest of that bill, but
 * newTripReimMustInputValidator only adds messages and lets later checks run. isInvoiceAmoutZero
 * lets a zero-amount trip pass when all its details come from the invoice cloud and their linked
 * invoices total zero.
 */
package kd.fi.er.validator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.servicehelper.DailyBillServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;

public class TripReimburseSubmitValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // The label lets the nested trip, detail and payee loops drop the current bill and move to
        // the next.
        bills:
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            // The company id chooses which system parameters apply: trip standard and positive
            // amount.
            Long companyId = (Long) dynamicObject.getDynamicObject("company").getPkValue();
            DynamicObjectCollection tripEntrys = dynamicObject.getDynamicObjectCollection("tripentry");

            // 启用行程标准时，行程分录的出差地域必填
            if (StringUtils.equals(dynamicObject.getString("billkind"), "0")
                    && SystemParamterUtil.isEnableTripStandard(companyId)) {
                // Builds 1-based row numbers of trips missing an area; rows 2 and 4 missing give
                // "2,4".
                String msg = IntStream.range(0, tripEntrys.size())
                        .filter(idx -> tripEntrys.get(idx).getDynamicObject("tripentryarea") == null)
                        .mapToObj(idx -> String.valueOf(idx + 1))
                        .collect(Collectors.joining(","));
                if (!StringUtils.isBlank(msg)) {
                    this.addErrorMessage(dataEntity, String.format(
                            ResManager.loadKDString("行程卡片分录第%s行出差地域不能为空，请修改。", "TripReimburseSubmitValidator_22", "fi-er-opplugin"),
                            msg));
                    continue;
                }
            }

            // 根据参数判断报销金额是否大于0
            boolean isFlag = SystemParamterUtil.isReimburseAmountLargerZero(companyId);
            BigDecimal approveAmount = dynamicObject.getBigDecimal("approveamount");
            // A null approved amount counts as not positive when the parameter is on.
            if (isFlag && (approveAmount == null || approveAmount.compareTo(BigDecimal.ZERO) <= 0)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("报销金额必须大于0，请修改。","TripReimburseSubmitValidator_20",  "fi-er-opplugin"));
                continue;
            }
            int tripEntrySize = tripEntrys.size();
            for (int index = 0; index < tripEntrySize; index++) {
                String billKind = dynamicObject.getString("billkind");
                // Only bill kind "0" needs trip start and end dates, the same kind that needs an
                // area above.
                if ("0".equals(billKind)
                        && (tripEntrys.get(index).getDate("enddate") == null || null == tripEntrys.get(index).getDate("startdate"))) {
                    this.addErrorMessage(dataEntity,
                            String.format(
                                    ResManager.loadKDString("第%s段行程开始时间，结束时间不能为空。","TripReimburseSubmitValidator_19",  "fi-er-opplugin"),
                                    index + 1));
                    continue bills;
                }
                // Both values are reset for each trip. One month-settled detail marks the whole
                // trip as month settled.
                Boolean isMonthSettlement = Boolean.FALSE;
                BigDecimal totalEntryAmount = BigDecimal.ZERO;
                DynamicObjectCollection entrys = tripEntrys.get(index).getDynamicObjectCollection("entryentity");
                for (DynamicObject entry : entrys) {
                    BigDecimal exchangeRate = entry.getBigDecimal("exchangerate");
                    // A missing rate on any detail stops the whole bill, not just this trip.
                    if (exchangeRate == null) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("汇率不能为空", "TripReimburseSubmitValidator_1", "fi-er-opplugin"));
                        continue bills;
                    }
                    DynamicObject expenseitem = entry.getDynamicObject("expenseitem");
                    String monthType = entry.getString("settlementtype");//结算方式，2为月结
                    //非月结且费用项目编码为002时，税额不能大于报销金额
                    if (expenseitem != null && !"2".equalsIgnoreCase(monthType)
                            && "002".equalsIgnoreCase(expenseitem.getString("number"))) {
                        // Null amounts count as zero. Tax is compared with the absolute amount, so
                        // tax 6 on a -100 detail passes, but tax 120 fails.
                        BigDecimal oriEntryAmount = entry.getBigDecimal("orientryamount");
                        if (oriEntryAmount == null) {
                            oriEntryAmount = BigDecimal.ZERO;
                        }
                        BigDecimal taxAmount = entry.getBigDecimal("taxamount");
                        if (taxAmount == null) {
                            taxAmount = BigDecimal.ZERO;
                        }
                        if (taxAmount.compareTo(oriEntryAmount.abs()) > 0) {
                            this.addErrorMessage(dataEntity, ResManager
                                    .loadKDString("不能存在税额大于报销金额", "TripReimburseSubmitValidator_2", "fi-er-opplugin"));
                            continue bills;
                        }
                    }

                    if ("2".equals(entry.getString("settlementtype"))) {
                        isMonthSettlement = Boolean.TRUE;
                    }
                    BigDecimal entryAmount = entry.getBigDecimal("entryamount");
                    // entryamount is summed here, not orientryamount; the total is checked against
                    // tripamount below.
                    totalEntryAmount = totalEntryAmount.add(entryAmount);
                }
                BigDecimal tripAmount = BigDecimal.ZERO;
                if (null != tripEntrys.get(index)) {
                    tripAmount = tripEntrys.get(index).getBigDecimal("tripamount");
                }

                // 行程金额为0时，除非明细均来自发票云且关联发票金额合计为0，否则不允许提交
                if (!isMonthSettlement && (tripAmount == null || tripAmount.compareTo(BigDecimal.ZERO) == 0)) {
                    String tripInfo = null;
                    // A zero trip still passes when isInvoiceAmoutZero holds. The message wording
                    // depends on whether the bill is a new-version trip reimbursement.
                    if (!isInvoiceAmoutZero(dynamicObject, tripEntrys, index)) {
                        if (DailyBillServiceHelper.isNewTripReim(dynamicObject))
                            tripInfo = String.format(ResManager.loadKDString("全部差旅明细金额为0，需至少一项不为0，请修改。","TripReimburseSubmitValidator_14", "fi-er-opplugin"), index + 1);
                        else
                            tripInfo = String.format(ResManager.loadKDString("第%s段行程金额为0，请修改或删除后再提交。","TripReimburseSubmitValidator_12", "fi-er-opplugin"), index + 1);
                        this.addErrorMessage(dataEntity, tripInfo);
                        continue bills;
                    }
                }
                // With a null trip amount this equality check is skipped. Details of 300 and 200
                // need a trip amount of exactly 500.
                if (null != tripAmount && tripAmount.compareTo(totalEntryAmount) != 0) {
                    this.addErrorMessage(dataEntity, ResManager
                            .loadKDString("行程金额必须等于明细金额之和。", "TripReimburseSubmitValidator_4", "fi-er-opplugin"));
                    continue bills;
                }
            }

            // accAmounts totals receiveamount over payee rows and is compared with the cash amount
            // encashamount.
            BigDecimal accAmounts = BigDecimal.ZERO;
            BigDecimal encashAmount = dynamicObject.getBigDecimal("encashamount");
            //提交校验开户银行 是否启用true:是，false：否
            List<Integer> indexs = new ArrayList<Integer>();
            DynamicObjectCollection accountEntrys = dynamicObject.getDynamicObjectCollection("accountentry");
            if (accountEntrys != null && !accountEntrys.isEmpty()) {
                // 1-based payee row counter, so disabled-bank rows can be reported by number.
                int index = 1;
                for (DynamicObject accountEntry : accountEntrys) {
                    if (accountEntry.getDynamicObject("accountcurrency") == null) {
                        this.addErrorMessage(dataEntity, ResManager
                                .loadKDString("请填写收款信息币别", "TripReimburseSubmitValidator_8", "fi-er-opplugin"));
                        continue bills;
                    }
                    accAmounts = accAmounts.add(accountEntry.getBigDecimal("receiveamount"));
                    DynamicObject payerbank = accountEntry.getDynamicObject("payerbank");
                    if (payerbank != null && !payerbank.getBoolean("enable")) {
                        indexs.add(index);
                    }
                    index++;
                }
            } else if (encashAmount.compareTo(accAmounts) != 0) {
                this.addErrorMessage(dataEntity, ResManager
                        .loadKDString("请填写收款信息。", "TripReimburseSubmitValidator_5", "fi-er-opplugin"));
                continue;
            }

            // For example, cash 1000 against payee rows 600 and 300 (900) fails.
            if (encashAmount.compareTo(accAmounts) != 0) {
                this.addErrorMessage(dataEntity, ResManager
                        .loadKDString("收款金额本位币之和必须等于付现金额。", "TripReimburseSubmitValidator_9", "fi-er-opplugin"));
                continue;
            }
            if (!indexs.isEmpty()) {
                this.addErrorMessage(dataEntity, ResManager
                        .loadKDString("收款信息第%s行中的开户银行已被禁用。", "TripReimburseSubmitValidator_21", "fi-er-opplugin",
                                indexs.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，")));
                continue;
            }

            // 新版差旅出差信息必填校验
            if (DailyBillServiceHelper.isNewTripReim(dataEntity.getDataEntity()))
                newTripReimMustInputValidator(dataEntity);

            // The set merges repeated order numbers, so each number is queried once.
            HashSet<String> ordernums = new HashSet<>();
            DynamicObjectCollection tripentries = dynamicObject.getDynamicObjectCollection("tripentry");
            for (DynamicObject tripentry : tripentries) {
                DynamicObjectCollection entryentities = tripentry
                        .getDynamicObjectCollection("entryentity");
                for (DynamicObject entryentity : entryentities) {
                    String ordernum = (String) entryentity.get("ordernum");
                    ordernums.add(ordernum);
                }
            }
            QFilter qFilter1 = new QFilter("ordernum", "in", ordernums);
            QFilter qFilter2 = new QFilter("isreimburse", "=", "1");
            // Loads only orders in er_allorderbill whose numbers appear on this bill and whose
            // isreimburse flag is "1".
            DynamicObject[] isreimbOrders = BusinessDataServiceHelper
                    .load("er_allorderbill", "id,ordernum", new QFilter[]{qFilter1, qFilter2});
            List<Integer> showIndexs = new ArrayList<>();
            // showindex runs across all trips without restarting. If trip 1 has two details, trip
            // 2's first detail is number 3.
            int showindex = 1;
            for (DynamicObject tripentry : tripentries) {
                DynamicObjectCollection entryentities = tripentry
                        .getDynamicObjectCollection("entryentity");
                for (DynamicObject entryentity : entryentities) {
                    String ordernum = (String) entryentity.get("ordernum");
                    // Each detail is matched against the loaded orders, and at most one hit is
                    // recorded per detail.
                    for (DynamicObject isreimbOrder : isreimbOrders) {
                        if (ordernum.equals(isreimbOrder.getString("ordernum"))) {
                            showIndexs.add(Integer.valueOf(showindex));
                            break;
                        }
                    }
                    showindex++;
                }
            }
            if (showIndexs.size() > 0) {
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("差旅明细分录第%s行商旅订单已报销，请修改。",
                                "TripReimburseSubmitValidator_23", "fi-er-opplugin",
                                showIndexs.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，")));
                continue;
            }
        }
    }

    /**
     * 新版差旅报销显示出差信息时的必填校验
     */
    private void newTripReimMustInputValidator(ExtendedDataEntity dataEntity) {
        // Only details with an expense item and a positive orientryamount are checked; zero or
        // negative rows are skipped. Row numbers restart at 1 in each trip, so the same number can
        // appear for different trips.
        DynamicObjectCollection tripEntrys = dataEntity.getDataEntity()
                .getDynamicObjectCollection("tripentry");
        if (!tripEntrys.isEmpty()) {
            for (DynamicObject tripEntry : tripEntrys) {
                DynamicObjectCollection entrys = tripEntry
                        .getDynamicObjectCollection("entryentity");
                for (int i = 0; i < entrys.size(); i++) {
                    DynamicObject entry = entrys.get(i);
                    DynamicObject expenseitem = entry.getDynamicObject("expenseitem");
                    if (expenseitem != null && BigDecimal.ZERO.compareTo(entry.getBigDecimal("orientryamount")) < 0) {
                        // 交通类费用项目必须录入出发地
                        if (entry.get("trip2from") == null && vehicleAttibute(expenseitem)) {
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行请录入“出发地”。", "TripReimburseSubmitValidator_16", "fi-er-opplugin"), i + 1));
                        }
                        // 非其他类费用项目必须录入目的地和行程期间
                        if (entry.get("trip2to") == null && !otherAttibute(expenseitem)) {
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行请录入“目的地”。", "TripReimburseSubmitValidator_17", "fi-er-opplugin"), i + 1));
                        }
                        if ((entry.get("trip2startdate") == null || entry.get("trip2enddate") == null) && !otherAttibute(expenseitem)) {
                            this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("第%s行请录入“行程期间”。", "TripReimburseSubmitValidator_18", "fi-er-opplugin"), i + 1));
                        }
                    }
                }
            }
        }
    }

    private boolean vehicleAttibute(DynamicObject expenseitem) {
        // Compares the raw attribute value against the vehicle attribute list from
        // ErTripExpenseItemConstant.
        return ErTripExpenseItemConstant.Attribute.getVehicleLst().contains(expenseitem.get("attribute"));
    }

    protected boolean otherAttibute(DynamicObject expenseitem) {
        // Protected, so a subclass can change which items count as "other" and skip the
        // destination and period checks.
        return ErTripExpenseItemConstant.Attribute.getOtherLst().contains(expenseitem.get("attribute"));
    }

    /**
     * 明细是否全部来自发票云且关联发票金额合计为0
     */
    private boolean isInvoiceAmoutZero(DynamicObject dataEntity, DynamicObjectCollection tripEntry, int index) {
        DynamicObjectCollection items = tripEntry.get(index).getDynamicObjectCollection("entryentity");
        // allMatch is true for an empty detail list, so a trip with no details ends with a zero
        // invoice total and returns true.
        if (items.stream().allMatch(v -> StringUtils.equals(v.getString("itemfrom"), ItemFrom.InvoiceCloud.getValue()))) {
            // Detail rows with a null or zero primary key are left out, so they link to no
            // invoice.
            Set<Long> itemIdSet = items.stream().map(v -> (Long) v.getPkValue()).filter(v -> v != null && v != 0).collect(Collectors.toSet());
            // invoiceitementry rows link detail ids (itementryid) to invoice header ids
            // (invoiceheadentryid).
            Set<Long> invoiceIdSet = dataEntity.getDynamicObjectCollection("invoiceitementry").stream()
                    .filter(v -> itemIdSet.contains(v.get("itementryid"))).map(v -> v.getLong("invoiceheadentryid")).collect(Collectors.toSet());
            // Sums totalamount over the linked invoice rows; with none linked the total is zero.
            BigDecimal invoiceTotal = dataEntity.getDynamicObjectCollection("invoiceentry").stream().filter(v -> invoiceIdSet.contains(v.getPkValue()))
                    .map(v -> v.getBigDecimal("totalamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            return invoiceTotal.compareTo(BigDecimal.ZERO) == 0;
        }
        return false;
    }
}
