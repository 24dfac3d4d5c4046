package kd.fi.er.business.dao;

/**
 * 申请单 数据访问 接口
 * 
 */
public interface IErTripReqBillDao extends IErTripBaseDao {
}
