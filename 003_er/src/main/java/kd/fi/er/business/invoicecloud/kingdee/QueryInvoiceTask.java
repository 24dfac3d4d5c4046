/*
 * Fetches invoice details for a range of serial numbers with the fork/join framework. Each task
 * covers the half-open index range [startSerialNoIndex, endSerialNoIndex) of the shared serialNos
 * array and reuses one base QueryInvoiceDetailBO for its common fields. A range shorter than the
 * threshold becomes a single service call; a larger one is split into two subtasks whose results
 * are concatenated. Failures do not propagate: each service call produces exactly one
 * BatchQueryInvoiceRespBO, holding either the invoices or the exception.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.RecursiveTask;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.model.BatchQueryInvoiceRespBO;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.provider.service.std.CommonInvoiceServiceImpl;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.StringUtils;

public class QueryInvoiceTask extends RecursiveTask<List<BatchQueryInvoiceRespBO>> {

    private static final long serialVersionUID = 6335644086573603575L;
    private static final Log log = LogFactory.getLog(QueryInvoiceTask.class);
    /**
     * Integer.MAX_VALUE means a range is split only when its length reaches that value, so in
     * practice every non-empty range is queried in one call.
     */
    private int threshold = Integer.MAX_VALUE;

    private int startSerialNoIndex;
    private int endSerialNoIndex;
    private String[] serialNos;

    private QueryInvoiceDetailBO baseQueryInvoiceDetailBO;

    private RequestContext requestContext;

    public QueryInvoiceTask(QueryInvoiceDetailBO queryInvoiceDetailBO, String[] serialNos, int startSerialNoIndex,
            int endSerialNoIndex, RequestContext requestContext) {
        this.startSerialNoIndex = startSerialNoIndex;
        this.endSerialNoIndex = endSerialNoIndex;
        this.serialNos = serialNos;
        this.baseQueryInvoiceDetailBO = queryInvoiceDetailBO;
        this.requestContext = requestContext;
    }

    @Override
    protected List<BatchQueryInvoiceRespBO> compute() {
        // Fork/join tasks run on pool threads, so the caller's request context has to be installed
        // before the service is used on that thread.
        RequestContext.set(requestContext);
        List<BatchQueryInvoiceRespBO> result = Collections.synchronizedList(Lists.newArrayList());
        // An empty or inverted range returns an empty list without calling the service.
        if (startSerialNoIndex >= endSerialNoIndex) {
            return result;
        }

        if (endSerialNoIndex - startSerialNoIndex < threshold) {
            // StringUtils.join excludes endSerialNoIndex; for example, serialNos {"a","b","c"}
            // with range 0 to 3 yields "a,b,c".
            QueryInvoiceDetailBO queryInvoiceVO = new QueryInvoiceDetailBO();
            // 本次处理流水
            queryInvoiceVO.setSerialNo(StringUtils.join(serialNos, ",", startSerialNoIndex, endSerialNoIndex));
            // 其他信息复制
            queryInvoiceVO.setBxdKey(baseQueryInvoiceDetailBO.getBxdKey());
            queryInvoiceVO.setCompanyName(baseQueryInvoiceDetailBO.getCompanyName());
            queryInvoiceVO.setTaxNo(baseQueryInvoiceDetailBO.getTaxNo());
            queryInvoiceVO.setCostCompany(baseQueryInvoiceDetailBO.getCostCompany());

            log.info("校验发票时的数据：" + queryInvoiceVO);// 获取发票日志打印
            BatchQueryInvoiceRespBO batchQueryInvoiceRespBO = new BatchQueryInvoiceRespBO();
            // The exception is stored on the response instead of being rethrown, so the caller
            // gets one entry per batch and can inspect each outcome separately.
            try {
                CommonInvoiceServiceImpl commonInvoiceService = InvoiceServiceFactory.getSingletonService(CommonInvoiceServiceImpl.class);
                List<InvoiceVO> invoiceDetail = commonInvoiceService.queryInvoiceVos(queryInvoiceVO);
                batchQueryInvoiceRespBO.setInvoiceVOs(invoiceDetail);
                result.add(batchQueryInvoiceRespBO);
            } catch (Exception e) {
                log.error(e);
                batchQueryInvoiceRespBO.setException(e);
                result.add(batchQueryInvoiceRespBO);
            }
        } else {
            // Both subtasks are forked before either is joined so they can run in parallel;
            // results are appended left first, then right.
            int mid = (endSerialNoIndex + startSerialNoIndex) / 2;
            QueryInvoiceTask left = new QueryInvoiceTask(baseQueryInvoiceDetailBO, serialNos, startSerialNoIndex,
                    mid, requestContext);
            left.fork();
            QueryInvoiceTask right = new QueryInvoiceTask(baseQueryInvoiceDetailBO, serialNos, mid + 1,
                    endSerialNoIndex, requestContext);
            right.fork();
            result.addAll(left.join());
            result.addAll(right.join());
        }
        return result;
    }

}
