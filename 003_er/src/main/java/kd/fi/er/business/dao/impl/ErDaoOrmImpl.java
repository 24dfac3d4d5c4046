/*
 * Gives an entity-bound query and save surface over an ErOrm helper created for the entity name
 * passed to the constructor. Most overloads wrap a single QFilter into a one-element array, fill
 * in a null order or -1 as top, and delegate to ErOrm, which loads DynamicObjects or opens
 * DataSets. The queryDataSetOne variants open a DataSet, take its first row and close it.
 * Subclasses reuse the protected dao and entityName fields and the dot, comma and id helpers to
 * build property lists and field names.
 */
package kd.fi.er.business.dao.impl;

import java.util.Iterator;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * <p>
 * 基于ORM的实现
 */
@KSObject
public class ErDaoOrmImpl implements IErDao {

    /**
     * Subclasses call this helper directly for work IErDao does not expose, such as partial
     * reloads by key or loanbillno queries.
     */
    protected ErOrm dao;
    /**
     * A separate copy of the entity name; ErOrm keeps its own, so changing one does not change the
     * other.
     */
    protected String entityName;

    public ErDaoOrmImpl(final String entityName) {
        dao = new ErOrm(entityName);
        this.entityName = entityName;
    }

    /**
     * Loads the whole entity by primary key through BusinessDataServiceHelper.loadSingle, with no
     * property subset.
     */
    @Override
    @KSMethod
    public DynamicObject queryOne(final Object pk) {
        return dao.queryOne(pk);
    }

    /**
     * The argument order flips here, because ErOrm takes the key first and the property list
     * second.
     */
    @Override
    public DynamicObject queryOne(final String selectProperties, final Object pk) {
        return dao.queryOne(pk, selectProperties);
    }

    @Override
    public DynamicObject queryOne(final QFilter filter) {
        return queryOne(new QFilter[] {filter});
    }

    /**
     * ErOrm selects matching ids, loads every match in full and returns the first, or null on no
     * match. No order is applied, so with several matches the one returned is not defined by this
     * code.
     */
    @Override
    public DynamicObject queryOne(final QFilter[] filters) {
        return dao.queryOne(filters);
    }

    @Override
    public DynamicObject queryOne(final String selectProperties, final QFilter filter) {
        return queryOne(selectProperties, new QFilter[] {filter});
    }

    /**
     * Unlike the filter-only overload, this goes straight to loadSingle with the property list
     * instead of selecting ids first.
     */
    @Override
    public DynamicObject queryOne(final String selectProperties, final QFilter[] filters) {
        return dao.queryOne(selectProperties, filters);
    }

    /**
     * The orderBys overloads of queryOne load every match, since top stays -1, and keep element 0.
     * A null or empty result gives null, and the three overloads below follow the same pattern.
     */
    @Override
    public DynamicObject queryOne(final QFilter filter, final String orderBys) {
        DynamicObject[] dobjs = query(filter, orderBys);
        return (dobjs != null && dobjs.length > 0 ? dobjs[0] : null);
    }

    @Override
    public DynamicObject queryOne(final QFilter[] filters, final String orderBys) {
        DynamicObject[] dobjs = query(filters, orderBys);
        return (dobjs != null && dobjs.length > 0 ? dobjs[0] : null);
    }

    @Override
    public DynamicObject queryOne(final String selectProperties, final QFilter filter, final String orderBys) {
        DynamicObject[] dobjs = query(selectProperties, filter, orderBys);
        return (dobjs != null && dobjs.length > 0 ? dobjs[0] : null);
    }

    @Override
    public DynamicObject queryOne(final String selectProperties, final QFilter[] filters, final String orderBys) {
        DynamicObject[] dobjs = query(selectProperties, filters, orderBys);
        return (dobjs != null && dobjs.length > 0 ? dobjs[0] : null);
    }

    @Override
    public DynamicObject[] query(final QFilter filter) {
        return query(new QFilter[] {filter});
    }

    /**
     * No resorting happens on this path, so the result order is whatever
     * BusinessDataServiceHelper.load returns.
     */
    @Override
    public DynamicObject[] query(final QFilter[] filters) {
        return dao.query(filters);
    }

    @Override
    public DynamicObject[] query(final String selectProperties, final QFilter filter) {
        return query(selectProperties, new QFilter[] {filter});
    }

    @Override
    public DynamicObject[] query(final String selectProperties, final QFilter[] filters) {
        return dao.query(selectProperties, filters);
    }

    @Override
    public DynamicObject[] query(final QFilter filter, final String orderBys) {
        return query(new QFilter[] {filter}, orderBys);
    }

    /**
     * With -1 as top, ErOrm selects ids in the requested order, loads them, and resorts the
     * objects back into that order.
     */
    @Override
    public DynamicObject[] query(final QFilter[] filters, final String orderBys) {
        return dao.query(filters, orderBys, -1);
    }

    @Override
    public DynamicObject[] query(final String selectProperties, final QFilter filter, final String orderBys) {
        return query(selectProperties, new QFilter[] {filter}, orderBys);
    }

    /**
     * With a property list, ErOrm passes order and top straight to BusinessDataServiceHelper.load
     * and skips the id-then-resort step.
     */
    @Override
    public DynamicObject[] query(final String selectProperties, final QFilter[] filters, final String orderBys) {
        return dao.query(selectProperties, filters, orderBys, -1);
    }

    /**
     * The top-taking overloads call dao directly instead of chaining through the overloads above;
     * each is the same as its -1 sibling with top supplied.
     */
    @Override
    public DynamicObject[] query(final QFilter filter, final String orderBys, final int top) {
        return dao.query(new QFilter[] {filter}, orderBys, top);
    }

    @Override
    public DynamicObject[] query(final QFilter[] filters, final String orderBys, final int top) {
        return dao.query(filters, orderBys, top);
    }

    @Override
    public DynamicObject[] query(final String selectProperties, final QFilter filter, final String orderBys, final int top) {
        return dao.query(selectProperties, new QFilter[] {filter}, orderBys, top);
    }

    @Override
    public DynamicObject[] query(final String selectProperties, final QFilter[] filters, final String orderBys, final int top) {
        return dao.query(selectProperties, filters, orderBys, top);
    }

    /**
     * Passes a null orderBys, then falls through to the five-argument overload with -1 as top.
     */
    @Override
    public DataSet queryDataSet(final String algoKey, final String selectFields, final QFilter[] filters) {
        return queryDataSet(algoKey, selectFields, filters, null);
    }

    @Override
    public DataSet queryDataSet(final String algoKey, final String selectFields, final QFilter[] filters, final String orderBys) {
        return queryDataSet(algoKey, selectFields, filters, orderBys, -1);
    }

    /**
     * The DataSet comes back open, so the caller must close it, as the private queryDataSetOne
     * does.
     */
    @Override
    public DataSet queryDataSet(final String algoKey, final String selectFields, final QFilter[] filters, final String orderBys, final int top) {
        return dao.queryDataSet(algoKey, selectFields, filters, orderBys, top);
    }

    /**
     * Runs an OQL string with positional params on a fresh ORM instance; this object's entity name
     * is not applied.
     */
    @Override
    public DataSet queryDataSet(final String algoKey, final String oql, final Object[] params) {
        return dao.queryDataSet(algoKey, oql, params);
    }

    /**
     * Plain SQL against the given database route through DB.queryDataSet, with no entity metadata
     * involved.
     */
    @Override
    public DataSet queryDataSet(final String algoKey, final DBRoute dbRoute, final String sql, final Object[] params) {
        return dao.queryDataSet(algoKey, dbRoute, sql, params);
    }

    @Override
    public Row queryDataSetOne(final String algoKey, final String selectFields, final QFilter[] filters) {
        // Only the first row is read; the DataSet is closed after reading.
        return queryDataSetOne(queryDataSet(algoKey, selectFields, filters));
    }

    /**
     * No top of 1 is applied, so the query may produce many rows of which only the first is read.
     */
    @Override
    public Row queryDataSetOne(final String algoKey, final String selectFields, final QFilter[] filters, final String orderBys) {
        return queryDataSetOne(queryDataSet(algoKey, selectFields, filters, orderBys));
    }

    @Override
    public Row queryDataSetOne(final String algoKey, final String selectFields, final QFilter[] filters, final String orderBys, final int top) {
        return queryDataSetOne(queryDataSet(algoKey, selectFields, filters, orderBys, top));
    }

    @Override
    public Row queryDataSetOne(final String algoKey, final String oql, final Object[] params) {
        return queryDataSetOne(queryDataSet(algoKey, oql, params));
    }

    @Override
    public Row queryDataSetOne(final String algoKey, final DBRoute dbRoute, final String sql, final Object[] params) {
        return queryDataSetOne(queryDataSet(algoKey, dbRoute, sql,
            params));
    }

    /**
     * Treats pk as a value of the id property; ErOrm answers with an ORM exists query and loads no
     * object.
     */
    @Override
    @KSMethod
    public boolean isExist(final Object pk) {
        return isExist(new QFilter("id", "=", pk));
    }

    @Override
    public boolean isExist(final QFilter filter) {
        return isExist(new QFilter[] {filter});
    }

    @Override
    public boolean isExist(final QFilter[] filters) {
        return dao.isExist(filters);
    }

    @Override
    public DynamicObject getEmptyDynamicObject() {
        return dao.generateEmptyDynamicObject();
    }

    /**
     * Hands the parts to ErCommonUtils.join with "." as the separator, for building property
     * paths.
     */
    public String dot(final String... parts) {
        return ErCommonUtils.join(".", parts);
    }

    /**
     * Hands the parts to ErCommonUtils.join with ","; ErTripBaseDaoOrmImpl uses the result as a
     * select-property list.
     */
    public String comma(final String... parts) {
        return ErCommonUtils.join(",", parts);
    }

    /**
     * Joins the property and "Id" with "_"; ErTripBaseDaoOrmImpl writes the auditor key into the
     * field named this way.
     */
    public String id(final String property) {
        return ErCommonUtils.join("_", property, "Id");
    }

    /**
     * Advances at most once, so only the first row is returned, or null for an empty set. The
     * finally block closes the DataSet even when reading throws.
     */
    private Row queryDataSetOne(final DataSet dataSet) {
        try {
            Iterator it = dataSet.iterator();
            if (it.hasNext()) {
                return (Row)it.next();
            }

            return null;
        } finally {
            dataSet.close();
        }
    }

    /**
     * 更新
     * @param prop 对应的属性
     * @param value 对应的值
     * <p>
     *     如果更新多个属性，要对应的值进行处理
     * </p>
     * @param filter 过滤条件
     */
    @Override
    public void update(final String prop, final Object value, final QFilter filter) {
        // Loads only id and the target property. For example, prop "billstatus" gives the list
        // "id, billstatus". prop is spliced in as is.
        DynamicObject[] objs = query("id, " + prop, filter);
        // When nothing matches, nothing is saved and the method returns quietly.
        if (objs == null || objs.length == 0) {
            return;
        }

        // Every matching row gets the same value, then all rows go to SaveServiceHelper.save in
        // one call.
        Stream.of(objs).forEach(v -> v.set(prop, value));
        SaveServiceHelper.save(objs);
    }


    private DynamicObject generateDynamicObject(final Object pk, final String selectProperties) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, selectProperties);
    }

    /**
     * ErOrm wraps the object in a one-element array and returns the first element of the save
     * result.
     */
    @Override
    public Object saveOne(DynamicObject obj) {
        return dao.saveOne(obj);
    }

    @Override
    public Object[] save(DynamicObject[] obj) {
        return dao.save(obj);
    }
}
