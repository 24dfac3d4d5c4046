/*
 * Writes receipt bill (cas_recbill) receive and cancel-receive events back onto the repayment
 * bills they came from. execute asks the BOTP tracker for the upstream bills of the receipts in
 * the event. For each repayment bill it reloads all of that bill's current downstream receipts
 * through getCurrentReceiveBills and adjusts the bill status. It then rebuilds the receipt-detail
 * rows, and through removeReceiveEntry and addReceiveEntry the write-off rows. Every touched bill
 * is saved in one call at the end. Detail rows are cleared per receipt before being re-added, so
 * repeating the same event leaves one detail row per matching receipt entry.
 */
package kd.fi.er.mservice.botp;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.RepaymentAssociateUtil;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.mservice.bill.ICasBillWriteBackService;

/**
 * 出纳集成,收款单反写还款单
 *
 */
public class CasBillWriteBackService implements ICasBillWriteBackService {
    private static Log logger = LogFactory.getLog(CasBillWriteBackService.class);

    @Override
    public Map<String, Object> execute(Object param) {
        // The caller passes a map holding billType, operate and dataEntities. Any other billType
        // skips the whole block, and nothing is written.
        Map<String, Object> map = (Map<String, Object>) param;
        logger.info("出纳集成,收款单反写还款单,cas_recbill writeback :" + map);
        // 单据类型
        Object billType = map.get("billType");
        if ("cas_recbill".equals(billType)) {
            String operate = (String) map.get("operate");
            DynamicObject[] dataEntities = (DynamicObject[]) map.get("dataEntities");
            // Primary keys of the receipts in this operation, used to ask the tracker which bills
            // they were generated from.
            Long[] recbillIds = Stream.of(dataEntities).map(v -> (Long) v.getPkValue()).collect(Collectors.toList()).toArray(new Long[0]);
            Set<Long> allSourceBillPs = new HashSet<>();
            Map<String, HashSet<Long>> findSourceBills = BFTrackerServiceHelper.findSourceBills("cas_recbill", recbillIds);
            // Source ids under every entity key are merged into one set, and all of them are
            // loaded below as er_repaymentbill. The set removes ids shared by several receipts, so
            // each repayment bill is processed once.
            findSourceBills.values().stream().forEach(v -> allSourceBillPs.addAll(v));

            if (allSourceBillPs.isEmpty()) {
                return null;
            }
            DynamicObjectType dt = MetadataServiceHelper.getDataEntityType("er_repaymentbill");
            DynamicObject[] repaymentbills = BusinessDataServiceHelper.load(allSourceBillPs.toArray(), dt);
            List<DynamicObject> saveList = new ArrayList<>();
            for (DynamicObject repaymentbill : repaymentbills) {
                // All receipts currently linked downstream of this repayment bill, not only those
                // in this event. The status check and the rebuilt rows therefore see the whole
                // set.
                DynamicObject[] casRecbill = getCurrentReceiveBills((Long) repaymentbill.getPkValue());
                if ("receivingrec".equals(operate)) {
                    // compareTo is used instead of equals, so amounts that differ only in scale
                    // match. For example, 100.00 against 100 gives 0, and the bill can move to G.
                    if (repaymentbill.getBigDecimal("totalactrecamt").compareTo(repaymentbill.getBigDecimal("approveamount")) == 0
                            && !ErBillStatusEnum.G.toString().equals(repaymentbill.get("billstatus"))) {
                        // 不存在非D状态的收款单时，更新状态为G
                        if (Arrays.stream(casRecbill).filter(e -> !"D".equals(e.getString("billstatus"))).count() < 1) {
                            repaymentbill.set("billstatus", ErBillStatusEnum.G.toString());
                        }
                    }
                    // Detail and write-off rows are refreshed whether or not the status changed,
                    // and the bill is saved in either case.
                    updateReceiveEntrys(repaymentbill, casRecbill, true);
                    saveList.add(repaymentbill);
                } else if ("cancelrec".equals(operate)) {
                    // Cancelling puts the repayment bill back to F. The rows of every receipt
                    // currently linked to it are removed, not only those of the receipts in this
                    // event.
                    repaymentbill.set("billstatus", "F");
                    updateReceiveEntrys(repaymentbill, casRecbill, false);
                    saveList.add(repaymentbill);
                }
            }
            // When operate is neither receivingrec nor cancelrec, no bill reaches saveList and
            // nothing is saved.
            if (!saveList.isEmpty()) {
                SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
                logger.info("出纳集成,收款单反写还款单,saveListids : "+saveList.stream().map(v->v.getLong("id")).collect(Collectors.toList()));
            }else {
                logger.info("出纳集成,收款单反写还款单,saveList.size == 0");
            }
        }
        // The result is always null, so callers get no status back.
        return null;
    }

    private DynamicObject[] getCurrentReceiveBills(Long rePaymentBillId){
        // Looks up the downstream targets of one repayment bill and keeps only those of entity
        // cas_recbill.
        Map<String, HashSet<Long>> targetBillMap = BFTrackerServiceHelper.findTargetBills(
                "er_repaymentbill",new Long[]{rePaymentBillId});
        HashSet<Long> targetBillIdSet = targetBillMap.get("cas_recbill");
        // Fields loaded for each receipt: header data copied into the detail rows, plus the entry
        // amounts and the entry source ids used to match entries to the repayment bill.
        String selectFields = "id,billstatus,entry.id, entry.e_actamt,entry.e_localamt, entry.e_sourcebillid, payeracctbank,accountbank.id,accountcash.id"
                + ",billno,bizdate,receivingtype,payeebank,accountbank,currency,exchangerate,actrecamt,localamt,approveamount";
        QFilter qFilter = new QFilter("id", "in", targetBillIdSet);
        return BusinessDataServiceHelper.load("cas_recbill", selectFields, new QFilter[]{qFilter});
    }

    /**
     * 更新还款单收款明细分录信息
     *
     * @param repaymentbill /
     * @param casRecbills   / 当前下游收款单
     */
    private void updateReceiveEntrys(DynamicObject repaymentbill, DynamicObject[] casRecbills, boolean isUpdate) {


        DynamicObjectCollection recEntryDetails = repaymentbill.getDynamicObjectCollection("recentrydetail");

        // 遍历更新/新增还款单收款明细分录信息
        for (DynamicObject receiveBill : casRecbills) {
            DynamicObjectCollection casEntryCollection = receiveBill.getDynamicObjectCollection("entry");
            if (isUpdate) {
                // 先清除该收款单的收款明细分录信息,casid
                recEntryDetails.removeIf(e -> receiveBill.get("id").equals(e.get("casid")));
                for (DynamicObject casEntry : casEntryCollection) {
                    // A receipt can carry entries from several repayment bills, and only entries
                    // whose e_sourcebillid is this bill's id produce detail rows. For example, a
                    // receipt with three entries, two of them from this bill, yields two rows.
                    if (casEntry.get("e_sourcebillid").equals(repaymentbill.getPkValue())) {
                        DynamicObject recEntryDetail = recEntryDetails.addNew();
                        addReceiveEntryDetail(receiveBill, casEntry, recEntryDetail);
                    }
                }
                // 更新回沖信息
                removeReceiveEntry(repaymentbill, (Long) receiveBill.getPkValue());
                // Write-off rows are likewise removed and then refilled for this single receipt
                // id.
                addReceiveEntry(repaymentbill, receiveBill, (Long) receiveBill.getPkValue());

            } else {
                // On cancel, the receipt's detail rows and write-off rows are only removed, never
                // re-added.
                recEntryDetails.removeIf(e -> receiveBill.get("id").equals(e.get("casid")));
                // 清除回沖信息
                removeReceiveEntry(repaymentbill, (Long) receiveBill.getPkValue());

            }


        }

    }

    /**
     * Fills one detail row from the receipt header and one of its entries. Amounts come from the
     * entry and the other fields from the header. casid and casentryid keep the link that later
     * removals match on.
     */
    private void addReceiveEntryDetail(DynamicObject receiveBill, DynamicObject casEntry, DynamicObject recEntryDetail) {
        recEntryDetail.set("casbillno", receiveBill.get("billno"));
        recEntryDetail.set("casbizdate", receiveBill.get("bizdate"));
        recEntryDetail.set("casreceivingtype_id", ErCommonUtils.getPk(receiveBill.get("receivingtype")));
        recEntryDetail.set("cascurrency_id", ErCommonUtils.getPk(receiveBill.get("currency")));
        recEntryDetail.set("casexchangerate", receiveBill.get("exchangerate"));
        recEntryDetail.set("caseactamt", casEntry.get("e_actamt"));
        recEntryDetail.set("caselocalamt", casEntry.get("e_localamt"));
        recEntryDetail.set("casid", receiveBill.getPkValue());
        recEntryDetail.set("casentryid", casEntry.getPkValue());
        recEntryDetail.set("cascashaccount_id", receiveBill.get("accountcash.id"));
        recEntryDetail.set("casbankaccount_id", receiveBill.get("accountbank.id"));
        recEntryDetail.set("casbank", ErCommonUtils.getPk(receiveBill.get("payeebank")));

        // Account number and name come from the bank account when one is set, otherwise from the
        // cash account. With neither set, both stay unset.
        if (receiveBill.get("accountbank.id") != null) {
            recEntryDetail.set("accountnumber", receiveBill.get("accountbank.number"));
            recEntryDetail.set("bankaccountname", receiveBill.getString("accountbank.name"));
        } else if (receiveBill.get("accountcash.id") != null) {
            recEntryDetail.set("accountnumber", receiveBill.get("accountcash.number"));
            recEntryDetail.set("bankaccountname", receiveBill.getString("accountcash.name"));
        }
    }

    private void addReceiveEntry(DynamicObject repaymentbill, DynamicObject receiveBill, Long receiveBillId) {

        // Write-off rows are maintained only when buildrelationway is not "2". Otherwise this
        // method and removeReceiveEntry leave recentry untouched.
        if (repaymentbill != null && !"2".equals(repaymentbill.get("buildrelationway"))) {

            DynamicObjectCollection receiveEntrys = repaymentbill.getDynamicObjectCollection("recentry");

            List<Object> receiveBillList = Lists.newArrayList(receiveBill);

            // The receipt is wrapped in one-element lists so the shared fill helper adds rows for
            // just this receipt id.
            RepaymentAssociateUtil.fillRecEntry(receiveEntrys, receiveBillList, Collections.singletonList(receiveBillId));

        }

    }

    private void removeReceiveEntry(DynamicObject repaymentbill, Long receiveBillId) {
        if (repaymentbill != null && !"2".equals(repaymentbill.get("buildrelationway"))) {
            DynamicObjectCollection receiveEntrys = repaymentbill.getDynamicObjectCollection("recentry");
            // Rows are matched by recbillid, so every write-off row from this receipt is dropped.
            receiveEntrys.removeIf(e -> receiveBillId.equals(e.getLong("recbillid")));
        }
    }


}
