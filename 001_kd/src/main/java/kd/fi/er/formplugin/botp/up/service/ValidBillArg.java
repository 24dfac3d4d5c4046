/*
 * Carries the query inputs for getValidBills: the source entity name, the select field string and
 * the filter array. They are set once in the constructor and returned as given.
 */
package kd.fi.er.formplugin.botp.up.service;

import kd.bos.orm.query.QFilter;

/**
 * 抽单可选单据的查询参数：源单标识、查询字段与过滤条件
 */
public class ValidBillArg {

    private final String entityName;
    private final String selectFields;
    private final QFilter[] filters;

    public ValidBillArg(String entityName, String selectFields, QFilter[] filters) {
        this.entityName = entityName;
        this.selectFields = selectFields;
        this.filters = filters;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getSelectFields() {
        return selectFields;
    }

    public QFilter[] getFilters() {
        return filters;
    }
}
