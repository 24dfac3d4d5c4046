/*
 * Declares the data access contract for expense entities: reading single records or arrays of
 * records, tabular DataSet and single-Row queries, a filtered update, existence checks, creating
 * an empty record and saving one or many. Overloads that take no entity name leave the entity to
 * the implementing class. IErTripBaseDao and ITipsDao extend it with bill-specific operations.
 */
package kd.fi.er.business.dao;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * Every DynamicObject-returning query overload below is marked deprecated: ten queryOne variants
 * and twelve query variants.
 */
public interface IErDao {

	// 查询
	@Deprecated
	DynamicObject queryOne(Object id);

	@Deprecated
	DynamicObject queryOne(String entityName, Object id);

	@Deprecated
	DynamicObject queryOne(QFilter qFilter);

	@Deprecated
	DynamicObject queryOne(QFilter[] qFilters);

	@Deprecated
	DynamicObject queryOne(String entityName, QFilter qFilter);

	@Deprecated
	DynamicObject queryOne(String entityName, QFilter[] qFilters);

	@Deprecated
	DynamicObject queryOne(QFilter qFilter, String selectProperties);

	@Deprecated
	DynamicObject queryOne(QFilter[] qFilters, String selectProperties);

	@Deprecated
	DynamicObject queryOne(String entityName, QFilter qFilter, String selectProperties);

	@Deprecated
	DynamicObject queryOne(String entityName, QFilter[] qFilters, String selectProperties);

	/**
	 * The query overloads combine entity name, one or several filters, an orderBy string and a top
	 * row limit in every combination.
	 */
	@Deprecated
	DynamicObject[] query(QFilter qFilter);

	@Deprecated
	DynamicObject[] query(QFilter[] qFilters);

	@Deprecated
	DynamicObject[] query(String entityName, QFilter qFilter);

	@Deprecated
	DynamicObject[] query(String entityName, QFilter[] qFilters);

	@Deprecated
	DynamicObject[] query(QFilter qFilter, String orderBy);

	@Deprecated
	DynamicObject[] query(QFilter[] qFilters, String orderBy);

	@Deprecated
	DynamicObject[] query(String entityName, QFilter qFilter, String orderBy);

	@Deprecated
	DynamicObject[] query(String entityName, QFilter[] qFilters, String orderBy);

	@Deprecated
	DynamicObject[] query(QFilter qFilter, String orderBy, int top);

	@Deprecated
	DynamicObject[] query(QFilter[] qFilters, String orderBy, int top);

	@Deprecated
	DynamicObject[] query(String entityName, QFilter qFilter, String orderBy, int top);

	@Deprecated
	DynamicObject[] query(String entityName, QFilter[] qFilters, String orderBy, int top);

	/**
	 * The non-deprecated DataSet queries select the named properties of an entity, filtered and
	 * optionally ordered and limited to a top count.
	 */
	DataSet queryDataSet(String entityName, String selectProperties, QFilter[] qFilters);

	DataSet queryDataSet(String entityName, String selectProperties, QFilter[] qFilters, String orderBy);

	DataSet queryDataSet(String entityName, String selectProperties, QFilter[] qFilters, String orderBy, int top);

	/**
	 * These variants take operation arguments instead of filters, and the next one also takes a
	 * DBRoute naming the database route.
	 */
	DataSet queryDataSet(String entityName, String selectProperties, Object[] operationArgs);

	DataSet queryDataSet(String entityName, DBRoute dbRoute, String selectProperties, Object[] operationArgs);

	/**
	 * Row variants mirror the five queryDataSet signatures and return one row instead of a set.
	 */
	Row queryDataSetOne(String entityName, String selectProperties, QFilter[] qFilters);

	Row queryDataSetOne(String entityName, String selectProperties, QFilter[] qFilters, String orderBy);

	Row queryDataSetOne(String entityName, String selectProperties, QFilter[] qFilters, String orderBy, int top);

	Row queryDataSetOne(String entityName, String selectProperties, Object[] operationArgs);

	Row queryDataSetOne(String entityName, DBRoute dbRoute, String selectProperties, Object[] operationArgs);

	// 更新
	void update(String entityName, Object ids, QFilter qFilter);

	// 校验
	boolean isExist(Object id);

	/**
	 * Existence can be checked by id, by one filter or by several filters.
	 */
	boolean isExist(QFilter qFilter);

	boolean isExist(QFilter[] qFilters);

	// 创建
	DynamicObject getEmptyDynamicObject();

	// 保存
	Object saveOne(DynamicObject dataEntity);

	/**
	 * Saves several records at once and returns an Object array, against one Object from saveOne.
	 */
	Object[] save(DynamicObject[] dataEntities);
}
