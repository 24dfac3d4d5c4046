/*
 * Notifies the image system to pull invoices for one or more bills through
 * PrivatizationUtils.imageNotify, then saves each outcome to the failure table with
 * updateErrorInfo. In submit mode it handles only the first request and tries up to four times,
 * stopping at the first success. Otherwise it notifies every request once. Results are kept per
 * bill id, so a later attempt replaces an earlier one.
 */
package kd.fi.er.business.invoicecloud.privatization.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.privatization.bean.ErrorInfoBean;
import kd.fi.er.business.invoicecloud.privatization.bean.ReqParamBean;
import kd.fi.er.business.invoicecloud.privatization.utils.PrivatizationUtils;

/**
 * <a>名称: 通知影像拉取发票任务</a>
 *
 * <ul>
 *     <li>功能: 通知影像拉取发票，失败时记录并重试通知</li>
 * </ul>
 */
public class PrivatizationRunable implements Runnable {

    private static Log logger = LogFactory.getLog(PrivatizationRunable.class);

    private List<ReqParamBean> listReq;

    /**
     * 提交时，通知失败，需要等待1分钟，3分钟，5分钟，再次通知
     */
    private boolean isSubmit;

    private String opType;

    public PrivatizationRunable(String opType) {
        // Reloads every bill recorded in the failure table and notifies each one once, since
        // isSubmit is false.
        this(PrivatizationUtils.querryBeans4Err(), opType, false);
    }

    public PrivatizationRunable(DynamicObject dataEntity, String opType, boolean isSubmit) {
        this(PrivatizationUtils.buildReqParamBean(dataEntity), opType, isSubmit);
    }


    public PrivatizationRunable(ReqParamBean req, String opType, boolean isSubmit) {
        this(Lists.newArrayList(req), opType, isSubmit);
    }

    public PrivatizationRunable(List<ReqParamBean> listReq, String opType, boolean isSubmit) {
        this.listReq = listReq;
        this.isSubmit = isSubmit;
        this.opType = opType;
    }

    /**
     * Returns one delay in ms per attempt, where 0 means run at once. In submit mode the pauses
     * are 60000, 180000 and 300000 ms before each retry, which adds up to nine minutes in the
     * worst case.
     */
    private long[] initWaiyArr() {
        if (isSubmit) {
            return new long[]{0L, 1 * 60L * 1000L, 3 * 60L * 1000L, 5 * 60L * 1000L};
        } else {
            return new long[]{0L};
        }
    }


    @Override
    public void run() {
        try {

            Map<Long, ErrorInfoBean> errorMap = Maps.newHashMapWithExpectedSize(listReq.size());

            long[] waitArr = initWaiyArr();
            logger.info(opType + "通知影像拉取发票 ，执行次数： " + waitArr.length);
            for (int i = 0; i < waitArr.length; i++) {
                if (waitArr[i] != 0) {
                    try {
                        Thread.sleep(waitArr[i]);
                    } catch (InterruptedException e) {
                        logger.error(e);
                    }
                }

                // Submit mode reads only element 0 of listReq, so any further requests are
                // ignored.
                if (isSubmit) {
                    ErrorInfoBean errorInfo = PrivatizationUtils.imageNotify(listReq.get(0), opType);
                    logger.info(opType + "通知影像拉取发票 ，通知信息： " + errorInfo);
                    errorMap.put(errorInfo.getReqParamBean().getId(), errorInfo);
                    // A success leaves the loop before the intermediate write; the final write
                    // then removes any failure row left by an earlier attempt.
                    if (errorInfo.isSuccess()) {
                        break;
                    }
                    // Writing after each failed attempt keeps the failure table current while the
                    // thread sleeps before the next retry.
                    PrivatizationUtils.updateErrorInfo(errorMap.values(), opType);
                } else {
                    for (ReqParamBean reqParamBean : listReq) {
                        ErrorInfoBean errorInfo = PrivatizationUtils.imageNotify(reqParamBean, opType);
                        logger.info(opType + "通知影像拉取发票 ，通知信息： " + errorInfo);
                        errorMap.put(errorInfo.getReqParamBean().getId(), errorInfo);
                    }
                }
            }

            PrivatizationUtils.updateErrorInfo(errorMap.values(), opType);

        } catch (Exception e) {
            logger.error(e);
        }
    }


}
