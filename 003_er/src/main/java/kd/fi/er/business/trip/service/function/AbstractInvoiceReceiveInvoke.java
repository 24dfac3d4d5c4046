/*
 * Base for receiving invoices, run by the template through saveInfos. The input is cast to a list
 * of InvoiceModel and validated under the same config switch used for settlement bills. Each
 * invoice then adds its filter to one InvoiceExistDataModel, a single query runs, each invoice
 * generates its data, and the model saves. Subclasses hook in through validateBeforeSave,
 * handleBeforeSave and handleAfterSave, while the two conversion methods are empty defaults not
 * called here.
 */
package kd.fi.er.business.trip.service.function;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.model.InvoiceExistDataModel;
import kd.fi.er.business.trip.model.InvoiceModel;
import kd.fi.er.business.trip.service.function.template.InPutFunctionTemp;
import kd.fi.er.business.trip.service.validate.Validate;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票接收抽象类
 * 
 */
public abstract class AbstractInvoiceReceiveInvoke<T> extends InPutFunctionTemp {
    private static final Log logger = LogFactory.getLog(AbstractInvoiceReceiveInvoke.class);

    public AbstractInvoiceReceiveInvoke() {

    }

    public AbstractInvoiceReceiveInvoke(Map params)  {
        super(params);
    }

    @Override
    protected String supplier() {
        return null;
    }

    @Override
    protected String function() {
        return "invoiceReceiveInvoke";
    }

    @Override
    protected void saveInfos(Object infos) {
        logger.info("商旅集成,发票接收保存,start");
        saveInvoice(infos);
        logger.info("商旅集成,发票接收保存,end");
    }

    private void saveInvoice(Object infos) {
        // infos must be a List of InvoiceModel; a wrong element type only fails once the loops
        // reach it.
        List<InvoiceModel> invoices = (List<InvoiceModel>) infos;

        // Null or empty input returns without validation, query or hooks.
        if (invoices == null || invoices.size() == 0) {
            return;
        }

        //校验 根据开关进行校验
        if (TripSyncConfigUtil.getBoolean("trip_sync_orderbill_isverify_mustinput")) {
            StringBuilder message = new StringBuilder();
            for (InvoiceModel invoice : invoices) {
                Validate result = invoice.validate();
                if (!result.result.success) {
                    message.append(invoice.getTrdInvoiceId()).append(':').append(result.result.message.toString());
                }
            }

            if (StringUtils.isNotBlank(message.toString())) {
                throw new KDBizException(String.format("%1$s%2$s",
                        ResManager.loadKDString("校验出错:","AbstractInvoiceReceiveInvoke_0","fi-er-business",new Object[0]),
                        message));
            }
        }

        // Runs after the optional check and before any filter is registered.
        this.validateBeforeSave(invoices);

        // 引入已经存在的发票的数据
        InvoiceExistDataModel model = new InvoiceExistDataModel();

        // Every invoice registers its filter before the one query, and generateData runs only
        // after that query.
        try {
            // 收集条件，查询初始化时已经存在的数据
            for (InvoiceModel invoice : invoices) {
                invoice.addExistDataFilter(model);
            }

            // 进行当前数据的查询
            model.query();

            for (InvoiceModel invoice : invoices) {
                invoice.generateData();
            }

            // Subclasses receive the invoice mapping here and may change entries before
            // model.save.
            this.handleBeforeSave(model.getInvoiceMapping());

            model.save();
        } catch (Exception e) {
            // Logged and rethrown unchanged, so handleAfterSave does not run.
            logger.error("商旅集成,发票接收保存,失败:", e);
            throw e;
        }

        // Reached only after a successful save.
        this.handleAfterSave(model.getInvoiceMapping());
    }

    protected void validateBeforeSave(List<InvoiceModel> invoices) {
        return;
    }

    protected void handleBeforeSave(Map<String, DynamicObject> invoiceMapping) {
        return;
    }

    protected void handleAfterSave(Map<String, DynamicObject> invoiceMapping) {
        return;
    }

    /**
     * 获取不同扩展的发票接收业务参数转换
     *
     * @param invoiceModel
     * @param invoiceJsonInfo
     */
    protected void handleInvoiceReceiveExtConvert(InvoiceModel invoiceModel, JSONObject invoiceJsonInfo) {
        return;
    }

    /**
     * 获取不同扩展的发票获取业务参数转换
     *
     * @param invoiceModel
     * @param invoiceJsonInfo
     */
    protected void handleInvoiceGetExtConvert(List<InvoiceModel> invoiceModel, JSONObject invoiceJsonInfo) {
        return;
    }
}
