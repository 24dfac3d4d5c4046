package kd.fi.er.mservice.bill;

import java.util.Map;

/**
 * 出纳单据反写服务: called by the cash-management application when its receipt bills are received or
 * cancelled, so the repayment bills they came from are written back.
 */
public interface ICasBillWriteBackService {

    /**
     * The parameter is a map with "billType", "operate" and "dataEntities".
     */
    Map<String, Object> execute(Object param);
}
