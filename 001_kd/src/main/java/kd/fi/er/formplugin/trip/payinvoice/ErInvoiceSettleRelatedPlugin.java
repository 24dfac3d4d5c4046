/*
 * Fills two grids with invoice–settlement links from er_invoicesettle_rel, and picks the side from
 * the custom params the form was opened with. Given invoiceid, it shows settleinfo with one row
 * per relation row, holding the settlement's numbers and orgs. Given only settleid, it shows
 * invoiceinfo with the related invoices. With neither, both grids stay hidden. Relation rows
 * supply service item, tax rate and amounts, and the looked-up bills, joined through id maps,
 * supply numbers and ids. A hyperlink in either grid opens the underlying bill from the id stored
 * in the clicked row.
 */
package kd.fi.er.formplugin.trip.payinvoice;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.utils.ErCommonUtils;

public class ErInvoiceSettleRelatedPlugin extends AbstractFormPlugin implements HyperLinkClickListener {
    /**
     * Both grids share this plugin as hyperlink listener, so hyperLinkClick has to tell them apart
     * by field name.
     */
    @Override
    public void registerListener(EventObject e){
        super.registerListener(e);
        EntryGrid settleInfoEntry = this.getControl("settleinfo");
        EntryGrid invoiceInfoEntry = this.getControl("invoiceinfo");
        settleInfoEntry.addHyperClickListener(this);
        invoiceInfoEntry.addHyperClickListener(this);
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IFormView view = this.getView();
        FormShowParameter formShowParameter = view.getFormShowParameter();
        // invoiceid takes precedence when both params are present. The toString check treats an
        // empty value like a missing one.
        Object invoiceId = formShowParameter.getCustomParam("invoiceid");

        // invoiceId非空从发票维度看结算单关联信息
        if(invoiceId != null && !StringUtils.isEmpty(invoiceId.toString())){
            view.setVisible(true,"settleinfo");
            view.setVisible(false,"invoiceinfo");

            IErDao settleInvoiceRelDao = ErDaoFactory.getInstance("er_invoicesettle_rel");
            // Each relation row becomes one grid row, so the same settlement linked twice to this
            // invoice shows twice.
            DynamicObject[] invoiceRelDyns = settleInvoiceRelDao.query("id, serviceitem, systemtaxrate, totalamount, taxamount, settleid, settleformid",
                    new QFilter("invoiceid", "=", invoiceId));
            DynamicObject[] settleDyns = null;
            if(invoiceRelDyns != null && invoiceRelDyns.length > 0){
                Set<Long> settleIds = Stream.of(invoiceRelDyns).map(v -> v.getLong("settleid")).collect(Collectors.toSet());
                // The settlement entity name is taken from the first relation row, and all
                // settlements are queried in that one form.
                String formid = invoiceRelDyns[0].getString("settleformid");
                IErDao settleDao = ErDaoFactory.getInstance(formid);
                // Settlements are fetched in one query by their distinct ids, then indexed by id
                // so each relation row finds its settlement without another query.
                settleDyns = settleDao.query("id, ordernum, billno, sourcebookedid, allorderbase, allorderbase.company, allorderbase.expcommitcomnum", new QFilter("id", "in", settleIds));
                Map<Long,DynamicObject> settleMapping = Stream.of(settleDyns).collect(Collectors.toMap(v->v.getLong("id"), v->v));
                IDataModel dataModel = this.getModel();
                // Rows are created up front so setValue can address them by index below.
                dataModel.batchCreateNewEntryRow("settleinfo",invoiceRelDyns.length);
                // formid is a header field that hyperLinkClick reads to open a settlement in the
                // right form.
                dataModel.setValue("formid", formid);

                for(int i = 0; i<invoiceRelDyns.length;i++){
                    DynamicObject invoiceRelD = invoiceRelDyns[i];
                    long settleIdTemp = invoiceRelD.getLong("settleid");
                    DynamicObject settleDyn = settleMapping.get(settleIdTemp);
                    // settle_seq is 1-based while the row index is 0-based, so the third relation
                    // row gets seq 3 at index 2.
                    dataModel.setValue("settle_seq",i+1,i);
                    dataModel.setValue("settleid",settleDyn.get("id"),i);
                    dataModel.setValue("settlebillno",settleDyn.get("ordernum"),i);
                    dataModel.setValue("settlebatchno",settleDyn.get("billno"),i);
                    dataModel.setValue("sourceuserid",settleDyn.get("sourcebookedid"),i);
                    // org and exporg hold primary keys taken from the settlement's allorderbase
                    // company and expcommitcomnum references.
                    dataModel.setValue("org",ErCommonUtils.getPk(settleDyn.getDynamicObject("allorderbase").get("company")),i);
                    dataModel.setValue("exporg",ErCommonUtils.getPk(settleDyn.getDynamicObject("allorderbase").get("expcommitcomnum")),i);
                    dataModel.setValue("serviceitem",invoiceRelD.get("serviceitem"),i);
                    dataModel.setValue("systemtaxrate",invoiceRelD.get("systemtaxrate"),i);

                    BigDecimal amount = invoiceRelD.getBigDecimal("totalamount");
                    BigDecimal tax = invoiceRelD.getBigDecimal("taxamount");
                    // The not-tax amount is totalamount minus taxamount, so 212.00 and 12.00 give
                    // 200.00. The other two columns copy tax and total as they are.
                    dataModel.setValue("settleamountnotax",amount.subtract(tax),i);
                    dataModel.setValue("taxamount",tax,i);
                    dataModel.setValue("settleamountwithtax",amount,i);


                }
            }


        }else{
            // settleId非空从结算单维度看发票信息
            Object settleId = formShowParameter.getCustomParam("settleid");
            // Reached only when invoiceid is absent or empty, which makes this the settlement-side
            // view.
            if(settleId != null && !StringUtils.isEmpty(settleId.toString())){
                view.setVisible(false,"settleinfo");
                view.setVisible(true,"invoiceinfo");

                IErDao settleInvoiceRelDao = ErDaoFactory.getInstance("er_invoicesettle_rel");
                DynamicObject[] invoiceRelDyns = settleInvoiceRelDao.query("id, serviceitem, systemtaxrate, totalamount, taxamount, invoiceid",
                        new QFilter("settleid", "=", settleId));
                DynamicObject[] invoiceDyns = null;
                if(invoiceRelDyns != null && invoiceRelDyns.length > 0){
                    Set<Long> invoiceIds = Stream.of(invoiceRelDyns).map(v -> v.getLong("invoiceid")).collect(Collectors.toSet());
                    // Unlike the settlement side, invoices always come from er_invoiceorderbill,
                    // so no form id is stored.
                    IErDao invoiceDao = ErDaoFactory.getInstance("er_invoiceorderbill");
                    invoiceDyns = invoiceDao.query("id, billno, invoicestatus, invoicenum, invoicecode", new QFilter("id", "in", invoiceIds));
                    Map<Long,DynamicObject> invoiceMapping = Stream.of(invoiceDyns).collect(Collectors.toMap(v->v.getLong("id"), v->v));
                    IDataModel dataModel = this.getModel();
                    dataModel.batchCreateNewEntryRow("invoiceinfo",invoiceRelDyns.length);

                    for(int i = 0; i<invoiceRelDyns.length;i++){
                        DynamicObject invoiceRelD = invoiceRelDyns[i];
                        long invoiceIdTemp = invoiceRelD.getLong("invoiceid");
                        DynamicObject invoiceDyn = invoiceMapping.get(invoiceIdTemp);
                        dataModel.setValue("invoice_seq",i+1,i);
                        dataModel.setValue("invoice_billno",invoiceDyn.get("billno"),i);
                        dataModel.setValue("invoice_status",invoiceDyn.get("invoicestatus"),i);
                        dataModel.setValue("invoice_serviceitem",invoiceRelD.get("serviceitem"),i);
                        dataModel.setValue("invoice_systemtaxrate",invoiceRelD.get("systemtaxrate"),i);
                        BigDecimal amount = invoiceRelD.getBigDecimal("totalamount");
                        BigDecimal tax = invoiceRelD.getBigDecimal("taxamount");
                        // Same split as the settlement grid: the not-tax amount is totalamount
                        // minus taxamount for each relation row.
                        dataModel.setValue("invoice_amountnotax",amount.subtract(tax),i);
                        dataModel.setValue("invoice_taxamount",tax,i);
                        dataModel.setValue("invoice_amountwithtax",amount,i);
                        dataModel.setValue("invoice_number",invoiceDyn.get("invoicenum"),i);
                        dataModel.setValue("invoice_code",invoiceDyn.get("invoicecode"),i);
                        // invoice_id is stored per row because hyperLinkClick reads it back by row
                        // index to open the invoice.
                        dataModel.setValue("invoice_id",invoiceDyn.get("id"),i);
                    }

                }
            }else{
                view.setVisible(false,"invoiceinfo");
                view.setVisible(false,"settleinfo");
            }
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        // Any link other than invoice_billno is treated as a settlement link.
        if ("invoice_billno".equals(fieldName)) {
            Object invoiceId = this.getModel().getValue("invoice_id", event.getRowIndex());
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId("er_invoiceorderbill");
            bill.setPkId(invoiceId);
            bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(bill);
        }else{
            Object invoiceId = this.getModel().getValue("settleid", event.getRowIndex());
            BillShowParameter bill = new BillShowParameter();
            // The settlement opens in the form named by the header formid set while filling
            // settleinfo, using the row's settleid.
            bill.setFormId(getModel().getValue("formid") + "");
            bill.setPkId(invoiceId);
            bill.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(bill);
        }
    }
}
