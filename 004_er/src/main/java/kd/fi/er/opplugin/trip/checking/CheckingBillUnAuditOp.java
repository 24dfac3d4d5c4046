/*
 * Reverses the approval of checking bills. A validator decides which bills may proceed, and each
 * valid bill has hasinvoice cleared before the transaction runs. At the end of the transaction,
 * each bill's summary row in er_allcheckingbill goes back to status A, and the invoices tied to
 * the bill are cleaned up. The cleanup walks from the bill to its invoice links, then to the
 * invoices, then to every bill linked to those invoices. It resets their invoice flag and tax,
 * then deletes the invoices and their link rows. Once that is done, the bill header status is
 * refreshed for each bill.
 */
package kd.fi.er.opplugin.trip.checking;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CheckingBillServiceHelper;
import kd.fi.er.validator.trip.checking.CheckingBillUnAuditValidator;

import org.apache.commons.lang3.StringUtils;

/**
 * 反审核
 *
 */
public class CheckingBillUnAuditOp extends AbstractOperationServicePlugIn {

    /**
     * Only listed fields are loaded into the bills this operation receives. hasinvoice is written
     * before the transaction and totaltax is read by the cleanup, so both must be listed here.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        e.getFieldKeys().add("hasinvoice");
        e.getFieldKeys().add("totaltax");
        e.getFieldKeys().add("checkingbillnum");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        List<AbstractValidator> validators = e.getValidators();
        validators.add(new CheckingBillUnAuditValidator());
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);
        // Only bills that passed validation are reset. The flag is stored as the string "0".
        List<ExtendedDataEntity> validExtDataEntities = e.getValidExtDataEntities();
        for (ExtendedDataEntity validExtDataEntity : validExtDataEntities) {
            validExtDataEntity.setValue("hasinvoice", "0");
        }
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // The summary and invoice cleanup for all bills runs first, and only then does the header
        // status update loop over the same bills.
        updatAllCheckingBillStatus(e);
        //更新对账单头状态
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            CheckingBillServiceHelper.updatCheckingHeaderBillStatus(dataEntity);
        }

    }

    /**
     * 重置对账汇总记录的单据状态，并清除关联的发票数据
     *
     * @param e
     */
    private void updatAllCheckingBillStatus(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        for (DynamicObject dataEntity : dataEntities) {
            Object checkingBillId = dataEntity.getPkValue();

            // The summary row is found by matching checkingid to the bill key as text. The null
            // check covers a bill that has no summary row, in which case the status reset and save
            // are skipped.
            DynamicObject checking = BusinessDataServiceHelper
                    .loadSingle("er_allcheckingbill", "billstatus",
                            new QFilter[] {new QFilter("checkingid", "in", String.valueOf(checkingBillId))});

            if (checking != null) {
                checking.set("billstatus", "A");

                SaveServiceHelper.save(new DynamicObject[] {checking});
            }

            // 查询单据关联的发票关系
            IErDao settleInvoiceRelDao = ErDaoFactory.getInstance("er_invoicesettle_rel");
            // Link rows are looked up by settleid, which holds this bill's key, to collect every
            // attached invoice id. The Set drops duplicates when one invoice is linked more than
            // once.
            DynamicObject[] invoiceRelDyns = settleInvoiceRelDao.query("invoiceid, settleid", new QFilter("settleid", "=", checkingBillId));

            Set<Long> invoiceidSet = Sets.newHashSetWithExpectedSize(32);
            for (DynamicObject object : invoiceRelDyns) {
                Long invoiceid = object.getLong("invoiceid");
                invoiceidSet.add(invoiceid);
            }
            // 查询发票
            Set<Long> invoiceids = Sets.newHashSetWithExpectedSize(32);
            // The invoice ids gathered from the links are looked up in er_invoiceorderbill. Only
            // the ids returned by this query are used for the later steps and deletes.
            IErDao invoiceDao = ErDaoFactory.getInstance("er_invoiceorderbill");
            QFilter qFilter = new QFilter("id", "in", invoiceidSet);
            qFilter.and(new QFilter("invoicestatus", "in", new String[] {"1", "5"}));
            DynamicObject[] invoiceDyns = invoiceDao.query("id", qFilter);
            for (DynamicObject dyn : invoiceDyns) {
                // An invoice whose id comes back empty is recorded as 0 rather than being skipped.
                Long id = 0l;
                String invoiceid = dyn.getString("id");
                if (StringUtils.isNotEmpty(invoiceid)) {
                    id = Long.valueOf(invoiceid);
                }
                invoiceids.add(id);
            }

            // 查询发票与申请单
            DynamicObject[] invoiceRelDyns_ = settleInvoiceRelDao.query("invoiceid, settleid", new QFilter("invoiceid", "in", invoiceids));

            // This is the second hop: it collects every bill linked to the selected invoices,
            // which can include bills other than the one being reversed.
            Set<Long> settleidSet = Sets.newHashSetWithExpectedSize(32);
            for (DynamicObject dyn : invoiceRelDyns_) {
                settleidSet.add(dyn.getLong("settleid"));
            }
            // 查询申请单
            IErDao settlesDao = ErDaoFactory.getInstance(dataEntity.getDataEntityType().getName());

            // The DAO is created for the current bill's own entity type, so linked bills are
            // looked up in that entity. An empty id set yields no bills to update.
            DynamicObject[] settleDyns = settlesDao.query("id,hasinvoice,totaltax", new QFilter("id", "in", settleidSet));

            if (settleDyns != null) {
                // Each linked bill is marked as having no verified invoice and its tax is set to
                // zero. All of them are then saved in a single call.
                for (DynamicObject settleDyn : settleDyns) {
                    // 置为没有验票
                    settleDyn.set("hasinvoice", "0");
                    // 税金0
                    settleDyn.set("totaltax", BigDecimal.ZERO);
                }
                // 保存数据
                if (settleDyns != null && settleDyns.length > 0) settlesDao.save(settleDyns);
            }

            // 删除发票
            QFilter qFilter2 = new QFilter("id", "in", invoiceids);
            // Invoices are deleted first and their link rows second. Both deletes use the same
            // invoiceids set gathered above.
            QFilter[] qFilters2 = new QFilter[] {qFilter2};
            DeleteServiceHelper.delete("er_invoiceorderbill", qFilters2);
            // 删除发票与申请单关系数据
            QFilter qFilter3 = new QFilter("invoiceid", "in", invoiceids);
            QFilter[] qFilters3 = new QFilter[] {qFilter3};
            DeleteServiceHelper.delete("er_invoicesettle_rel", qFilters3);

        }
    }
}
