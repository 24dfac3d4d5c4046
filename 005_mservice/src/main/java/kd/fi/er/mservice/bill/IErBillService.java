package kd.fi.er.mservice.bill;

import java.util.Map;

/**
 * 费用单据服务: bill information that other applications ask the expense application for.
 */
public interface IErBillService {

    /**
     * 获取单据流程详情
     */
    Map getTimeLineInfo(Map paramMap) throws Exception;
}
