/*
 * Serves bill timeline requests by passing the parameter map straight to ErTimeLineServiceHelper
 * and returning its map unchanged.
 */
package kd.fi.er.mservice.bill;

import java.util.Map;

import kd.fi.er.business.servicehelper.ErTimeLineServiceHelper;

@Deprecated
public class ErBillServiceImpl implements IErBillService {
    /**
     * 获取单据流程详情
     */
    @Override
    public Map getTimeLineInfo(Map paramMap) throws Exception {
        return ErTimeLineServiceHelper.getTimeLineInfo(paramMap);
    }
}
