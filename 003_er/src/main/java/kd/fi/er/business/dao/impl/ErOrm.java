/*
 * Holds one entity name and maps query, load, existence and save requests for it onto
 * BusinessDataServiceHelper, ORM, DB and SaveServiceHelper. Loads that take only filters work in
 * two steps. First an ORM DataSet selects the matching ids and is closed; then those ids are
 * loaded as full DynamicObjects using the entity's cached type. When an order and top are given,
 * the loaded objects are put back into the order the id query returned. Overloads with a property
 * list skip the id step and ask BusinessDataServiceHelper directly.
 */
package kd.fi.er.business.dao.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * <p>
 * 基于ORM的实现
 */
public class ErOrm {

    /**
     * Mutable through setEntityName. Methods without an explicit entity read it at call time, so a
     * change affects every later call.
     */
    private String entityName;

    public ErOrm(final String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(final String entityName) {
        this.entityName = entityName;
    }

    /**
     * 生成一个DynamicObject对象
     * @return
     */
    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(getEntityName());
    }

    /**
     * Creates an unsaved instance from the entity's cached metadata type; nothing is loaded or
     * stored.
     */
    public DynamicObject generateEmptyDynamicObject(final String entityName) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        return (DynamicObject)type.createInstance();
    }

    public DynamicObject generateDynamicObject(final Object pk, final String selectProperties) {
        return generateDynamicObject(getEntityName(), pk, selectProperties);
    }

    public DynamicObject generateDynamicObject(final DynamicObject dobj, final String selectProperties) {
        return generateDynamicObject(getEntityName(), dobj, selectProperties);
    }

    /**
     * Reloads by dobj's primary key, so the passed object supplies only the key and none of its
     * current values.
     */
    public DynamicObject generateDynamicObject(final String entityName, final DynamicObject dobj, final String selectProperties) {
        return generateDynamicObject(entityName, dobj.getPkValue(), selectProperties);
    }

    private DynamicObject generateDynamicObject(final String entityName, final Object pk, final String selectProperties) {
        return BusinessDataServiceHelper.loadSingle(pk, entityName, selectProperties);
    }

    public DynamicObject queryOne(final Object pk) {
        return BusinessDataServiceHelper.loadSingle(pk, getEntityName());
    }

    public DynamicObject queryOne(final Object pk, final String selectProperties) {
        return BusinessDataServiceHelper.loadSingle(pk, getEntityName(), selectProperties);
    }

    /**
     * Loads all matches in full, with no ordering, and returns the first; an empty match list
     * gives null.
     */
    public DynamicObject queryOne(final QFilter[] filters) {
        DynamicObject[] dobjs = load(getEntityName(), filters);
        if (dobjs.length > 0) {
            return dobjs[0];
        }
        return null;
    }

    public DynamicObject queryOne(final String selectProperties, final QFilter[] filters) {
        return BusinessDataServiceHelper.loadSingle(getEntityName(), selectProperties, filters);
    }

    public DynamicObject[] query(final QFilter[] filters) {
        return load(getEntityName(), filters);
    }

    /**
     * Loads with a property subset directly, without the id-first step used by the filter-only
     * query.
     */
    public DynamicObject[] query(final String selectProperties, final QFilter[] filters) {
        return BusinessDataServiceHelper.load(getEntityName(), selectProperties, filters);
    }

    public DynamicObject[] query(final QFilter[] filters, final String orderBys, final int top) {
        return load(getEntityName(), filters, orderBys, top);
    }

    public DynamicObject[] query(final String selectProperties,
            final QFilter[] filters, final String orderBys, final int top) {
        return load(getEntityName(), selectProperties, filters, orderBys, top);
    }

    /**
     * Opens the DataSet on a fresh ORM instance against this entity; closing it is left to the
     * caller.
     */
    public DataSet queryDataSet(final String algoKey, final String selectFields, final QFilter[] filters, final String orderBys, final int top) {
        return ORM.create().queryDataSet(algoKey, getEntityName(), selectFields, filters, orderBys, top);
    }

    public DataSet queryDataSet(final String algoKey, final String oql, final Object[] params) {
        return ORM.create().queryDataSet(algoKey, oql, params);
    }

    public DataSet queryDataSet(final String algoKey, final DBRoute dbRoute, final String sql, final Object[] params) {
        return DB.queryDataSet(algoKey, dbRoute, sql, params);
    }

    private DynamicObject[] load(final String entityName, final QFilter[] filters) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DataSet ds = null;
        List<Object> listIds = new ArrayList<>();
        try {
            // Selects only the id column, so row.get(0) in the next line is each row's primary
            // key.
            ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache", entityName, "id", filters);
            // Ids are collected while the DataSet is open; the finally block then closes it before
            // the object load runs.
            ds.forEach(row -> listIds.add(row.get(0)));
        } finally {
            if (ds != null) {
                ds.close();
            }
        }

        // The returned order is whatever BusinessDataServiceHelper.load yields, because this
        // overload does not resort.
        return BusinessDataServiceHelper.load(listIds.toArray(new Object[listIds.size()]), type);
    }

    private DynamicObject[] load(final String entityName, final QFilter[] filters, final String orderBys, final int top) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        DataSet ds = null;
        List<Object> listIds = new ArrayList<>();
        try {
            // Order and top are applied in the id query, so the id list carries the wanted order.
            // For example, orderBys "billno desc" with top 2 might yield ids [7, 3].
            ds = ORM.create().queryDataSet("BusinessDataServiceHelper.LoadFromCache", entityName, "id", filters, orderBys, top);
            ds.forEach(row -> listIds.add(row.get(0)));
        } finally {
            if (ds != null) {
                ds.close();
            }
        }

        DynamicObject[] dobjs = BusinessDataServiceHelper.load(
            listIds.toArray(new Object[listIds.size()]), type);
        // BusinessDataServiceHelper.load is not relied on to keep the id order, hence the resort
        // against listIds.
        return resortByIds(dobjs, listIds);
    }

    private DynamicObject[] load(final String entityName, final String selectProperties, final QFilter[] filters, final String orderBys, final int top) {
        return BusinessDataServiceHelper.load(entityName, selectProperties, filters, orderBys, top);
    }

    /**
     * Maps each loaded object by its key cast to Long, then walks listIds to rebuild the array in
     * id-query order. For example, loaded [3, 7] with ids [7, 3] comes back as [7, 3]. An id with
     * no loaded object leaves null in its slot. Keys must be Long, or the casts throw
     * ClassCastException.
     */
    private DynamicObject[] resortByIds(final DynamicObject[] dobjs, final List<Object> listIds) {
        Map<Long, DynamicObject> dobjMap = Maps.newHashMapWithExpectedSize(dobjs.length);
        for (DynamicObject dobj: dobjs) {
            dobjMap.put((Long)dobj.getPkValue(), dobj);
        }

        DynamicObject[] newDobjs = new DynamicObject[listIds.size()];
        int idx = 0;
        for (Object obj: listIds) {
            newDobjs[idx++] = dobjMap.get((Long)obj);
        }

        return newDobjs;
    }

    private static DynamicObjectType getSubEntityType(final String entityName, final String selectProperties) {
        String[] properties = selectProperties.split(",");
        Set<String> select = new HashSet<>(properties.length);
        for(String prop : properties) {
            select.add(prop);
        }
        return EntityMetadataCache.getSubDataEntityType(entityName, select);
    }

    /**
     * Asks ORM whether any row of the entity matches all filters, without loading objects.
     */
    public boolean isExist(final QFilter[] filters) {
        return ORM.create().exists(entityName, filters);
    }

    /**
     * Saves a one-element array and returns element 0 of SaveServiceHelper.save's result.
     */
    public Object saveOne(DynamicObject obj) {
        return SaveServiceHelper.save(new DynamicObject[]{obj})[0];
    }

    public Object[] save(DynamicObject[] obj) {
        return SaveServiceHelper.save(obj);
    }
}
