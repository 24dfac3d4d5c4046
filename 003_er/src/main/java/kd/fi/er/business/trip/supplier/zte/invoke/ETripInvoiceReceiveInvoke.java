/*
 * Turns invoice data received from the travel supplier into InvoiceModel objects. process logs the
 * incoming map, stores it as response data on tripSyncLogParam and hands back its "data" entry as
 * a list. convert expects that list and maps each JSONObject element field by field into a model
 * tagged with supplier(). Each model then goes through the receive extension hook before it is
 * collected.
 */
package kd.fi.er.business.trip.supplier.zte.invoke;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.InvoiceModel;
import kd.fi.er.business.trip.service.function.AbstractInvoiceReceiveInvoke;
import kd.fi.er.business.trip.supplier.Supplier;

public class ETripInvoiceReceiveInvoke extends AbstractInvoiceReceiveInvoke<JSONObject> {

    private static final Log logger = LogFactory.getLog(ETripInvoiceReceiveInvoke.class);

    public ETripInvoiceReceiveInvoke() {
    }

    public ETripInvoiceReceiveInvoke(Map<String, List<Object>> params){
        super(params);
    }

    @Override
    protected String supplier() {
        // Returns the enum constant's name(), which convert writes into every model as its server.
        return Supplier.ZHONGXING.name();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object process(Map params) throws TripException {
        logger.info("商旅集成,中兴发票接收,入参:"+params.get("data").toString());
        tripSyncLogParam.setResponsedata(params);
        // The unchecked cast assumes "data" holds a list of JSONObject elements, which is the form
        // convert casts them back to.
        List<Object> data = (List<Object>)params.get("data");
        return data;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Object convert(Object value) throws TripException {
        List<Object> objects = (List<Object>)value;
        int length = objects.size();
        // The list is sized to the input, so each received element yields exactly one model in the
        // same order.
        List<InvoiceModel> list = Lists.newArrayListWithExpectedSize(length);
        for (int i = 0; i < length; i++) {
            JSONObject invoiceDetail = (JSONObject)objects.get(i);
            InvoiceModel model = new InvoiceModel();
            model.setServer(supplier());
            // The same invoiceorderid value fills both the third-party invoice id and the customer
            // sequence.
            model.setTrdInvoiceId(invoiceDetail.getString("invoiceorderid"));
            model.setInvoicenum(invoiceDetail.getString("invoicenum"));
            model.setInvoicecode(invoiceDetail.getString("invoicecode"));
            model.setCustInvSequence(invoiceDetail.getString("invoiceorderid"));
            model.setInvoiceamount(invoiceDetail.getBigDecimal("invoiceamount"));
            model.setTaxamount(invoiceDetail.getBigDecimal("taxamount"));
            model.setAmountnotax(invoiceDetail.getBigDecimal("notaxamount"));
            model.setInvoicetaxrate(invoiceDetail.getBigDecimal("invoicetaxrate"));

            // The hook runs after the standard fields are set, so it sees the raw JSON element and
            // can add to or overwrite them.
            handleInvoiceReceiveExtConvert(model, invoiceDetail);
            list.add(model);
        }
        return list;
    }
}
