package kd.fi.er.business.dao;

import java.util.Map;

/**
 * 差旅报销单 数据访问 接口
 * 
 */
public interface ITripReimburseBillDao extends IErTripBaseDao {

	/**
	 * 通过 差旅申请单 主键 查询差旅分录明细
	 * 
	 * @param tripReqBillPk
	 *            差旅申请单 主键
	 */
	@Deprecated
	Map<String, Object> getTripEntryDetailByTripReqBillPK(Object tripReqBillPk);
}
