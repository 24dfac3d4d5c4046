/*
 * Base for sending invoices outward. It passes the given invoices object to the OutPutFunctionTemp
 * constructor, names the operation "invoiceSendInvoke", and offers an empty hook for converting an
 * invoice order bill into JSON.
 */
package kd.fi.er.business.trip.service.function;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.trip.service.function.template.OutPutFunctionTemp;

public abstract class AbstractInvoiceSendInvoke<T> extends OutPutFunctionTemp {

    public AbstractInvoiceSendInvoke() {

    }

    public AbstractInvoiceSendInvoke(Object invoices)  {
        super(invoices);
    }

    @Override
    protected String function() {
        return "invoiceSendInvoke";
    }


    /**
     * Does nothing by default and is not called in this class.
     */
    protected void handleInvoiceSendExtDataConvert(DynamicObject invoiceOrderBill, JSONObject jsonObject) {

    }
}
