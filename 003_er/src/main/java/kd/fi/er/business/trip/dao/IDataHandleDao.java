/*
 * Contract for DAOs that turn a trip data model into entity rows, using lookup data supplied
 * beforehand.
 */
package kd.fi.er.business.trip.dao;

import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.ExistDataModel;
import kd.fi.er.business.trip.model.IDataModel;

/**
 * 数据处理接口DAO
 *
 */
public interface IDataHandleDao {

	
	/**
	 * 生成实体
	 */
	void generateData(IDataModel dataModel) throws TripException;


	/**
	 * Must be called before generateData; InvoiceDao, for example, casts the argument to its own
	 * subtype.
	 */
	void setExistDataModel(ExistDataModel orderExistDataModel);
}
