/*
 * Runs one inbound sync from the travel platform as a fixed sequence: process fetches external
 * data using params, convert turns it into the internal model, and saveInfos stores that model.
 * Subclasses supply the supplier and function names and may append per-bill entries to
 * tripSyncLogParamList while these steps run. Whatever the outcome, the finally block rewrites the
 * sync log: earlier errors for the bill ids seen are deleted, then the collected entries are
 * saved.
 */
package kd.fi.er.business.trip.service.function.template;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.exception.TripSyncLogParam;
import kd.fi.er.business.trip.exception.TripSyncLogUtils;
import kd.fi.er.business.trip.supplier.Supplier;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 入-商旅-入接口模板
 */
public abstract class InPutFunctionTemp<T> {

    private static final Log logger = LogFactory.getLog(InPutFunctionTemp.class);

    /**
     * Per-bill log entries that subclasses may add to; null until the first execute, then reset to
     * an empty list at the start of each run.
     */
    protected List<TripSyncLogParam> tripSyncLogParamList = null;

    /**
     * Run-level entry built from the trace id, supplier and function; it is saved only when no
     * per-bill entries were collected.
     */
    protected TripSyncLogParam tripSyncLogParam = null;

    protected Map<String, ? extends Object> params;

    public Map<String, ? extends Object> getParams() {
        return params;
    }

    public void setParams(Map<String, ? extends Object> params) {
        this.params = params;
    }

    public InPutFunctionTemp() {
    }

    public InPutFunctionTemp(Map<String, ? extends Object> params) {
        this.params = params;
    }

    public void execute() {
        initSyncLogParam();
        try {
            T t = process(params);
            Object modelList = convert(t);
            saveInfos(modelList);
        } catch (Exception e) {
            // Marks the run entry and every collected entry with status "B" and the exception
            // before finally saves them.
            setErrorMsg(e);
            logger.error("商旅集成,失败:", e);
            // The exception is rethrown after logging so the caller still sees the failure; the
            // finally block runs either way.
            throw e;
        } finally {
            handleErrorLog();
        }
    }

    private void initSyncLogParam() {
        tripSyncLogParam = new TripSyncLogParam(RequestContext.get().getTraceId(), this.supplier(), this.function());
        tripSyncLogParamList = new LinkedList<>();
    }

    private void setErrorMsg(Exception e) {
        tripSyncLogParam.setStatus("B");
        tripSyncLogParam.setMessage(e);
        tripSyncLogParamList.forEach(v -> {
            v.setStatus("B");
            v.setMessage(e);
        });
    }

    private void handleErrorLog() {
        // If the steps appended nothing, the run-level entry is logged instead, so saveErrorLog
        // always receives at least one entry.
        if (tripSyncLogParamList.size() < 1) {
            tripSyncLogParamList = new LinkedList<>();
            tripSyncLogParamList.add(tripSyncLogParam);
        }
        // Blank bill ids are skipped and duplicates collapse in the set before the old errors for
        // them are deleted.
        Set<String> billIds = tripSyncLogParamList.stream().filter(v -> StringUtils.isNotBlank(v.getBillid())).map(v -> v.getBillid()).collect(Collectors.toSet());
        TripSyncLogUtils.delErrByBillId(billIds);
        if (Supplier.CHAILVYIHAO.name().equalsIgnoreCase(this.supplier())) {
            TripSyncLogUtils.delErrByServerFunction(this.supplier(), function());
        }
        TripSyncLogUtils.saveErrorLog(tripSyncLogParamList);
    }

    /**
     * 供应商
     */
    protected abstract String supplier();

    /**
     * 集成方式
     */
    protected abstract String function();

    /**
     * 获取外网openapi 数据
     */
    protected abstract T process(Map<String, ? extends Object> params);

    /**
     * 转内网数据
     */
    protected abstract Object convert(T data);

    /**
     * 保存入库
     */
    protected abstract void saveInfos(Object modelList);

}
