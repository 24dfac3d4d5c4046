/*
 * Runs one outbound push to the travel platform: getInnerData loads internal records, convert maps
 * them to the platform's request type, and batPushProcess sends them and returns a result code
 * that execute hands back. As in the inbound template, subclasses may add per-bill entries to
 * tripSyncLogParamList. A failure marks all entries with status "B" and is rethrown. The finally
 * block then deletes old errors and saves the entries. setErrorMsg and handleErrorLog are
 * protected here, so subclasses can override them.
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
import kd.fi.er.common.utils.ThrowableHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 出-商旅-出接口模板
 */
public abstract class OutPutFunctionTemp<T> {

    private static Log logger = LogFactory.getLog(OutPutFunctionTemp.class);

    protected List<TripSyncLogParam> tripSyncLogParamList = null;

    protected TripSyncLogParam tripSyncLogParam = null;

    /**
     * pk and params are the two inputs that getInnerData can read; each constructor fills only one
     * of them.
     */
    protected Object pk;

    protected Map params;

    public Object getPk() {
        return pk;
    }

    public void setPk(Object pk) {
        this.pk = pk;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public OutPutFunctionTemp() {
    }

    public OutPutFunctionTemp(Object pk) {
        this.pk = pk;
    }

    public OutPutFunctionTemp(Map params) {
        this.params = params;
    }

    public String execute() {
        initSyncLogParam();
        // Stays null if any step throws, which handleErrorLog then treats as a failed request.
        String code = null;
        try {
            Object innerData = getInnerData();
            T t = convert(innerData);
            code = batPushProcess(t);

        } catch (Exception e) {
            setErrorMsg(e);
            logger.error("商旅集成,失败:{}", ThrowableHelper.toString(e));
            throw e;
        } finally {
            handleErrorLog(code);
        }
        return code;
    }

    private void initSyncLogParam() {
        tripSyncLogParam = new TripSyncLogParam(RequestContext.get().getTraceId(), this.supplier(), this.function());
        tripSyncLogParamList = new LinkedList<>();
    }

    protected void setErrorMsg(Exception e) {
        tripSyncLogParam.setStatus("B");
        tripSyncLogParam.setMessage(e);
        tripSyncLogParamList.forEach(v -> {
            v.setStatus("B");
            v.setMessage(e);
        });
    }

    protected void handleErrorLog(String code) {
        if (tripSyncLogParamList.size() < 1) {
            // When there are no per-bill entries, any code other than "200" marks the run-level
            // entry failed: "500" gives status "B", and so does null after an exception.
            if (!StringUtils.equals("200", code)) { // 请求异常
                tripSyncLogParam.setStatus("B");
            }
            tripSyncLogParamList = new LinkedList<>();
            tripSyncLogParamList.add(tripSyncLogParam);
        }
        // Non-blank bill ids are grouped by server so old errors are deleted with one call per
        // server: entries (srvA,1), (srvA,2), (srvB,3) give {srvA:[1,2], srvB:[3]} and two delete
        // calls.
        Map<String, Set<String>> billIdMap = tripSyncLogParamList.stream().filter(v -> StringUtils.isNotBlank(v.getBillid())).collect(Collectors.groupingBy(v -> v.getServer(), Collectors.mapping(v -> v.getBillid(), Collectors.toSet())));
        billIdMap.forEach((k, v) -> {
            TripSyncLogUtils.delErrByServerBillIds(k, v);
        });
        // Only for the orgInvoke and userInvoke functions, compared ignoring case, are all earlier
        // errors for this supplier and function deleted as well.
        if ("orgInvoke".equalsIgnoreCase(function()) || "userInvoke".equalsIgnoreCase(function())) {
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
     * 获取内网数据
     */
    protected abstract Object getInnerData();

    /**
     * 转换外网数据
     */
    protected abstract T convert(Object data);

    /**
     * 出-商旅调用接口
     */
    protected abstract String batPushProcess(T o);

}
