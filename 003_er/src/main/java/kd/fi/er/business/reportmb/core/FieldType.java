package kd.fi.er.business.reportmb.core;

/**
 * Marks how the report uses a field. Only SUM and GROUP_BY are collected separately by CollIndex.
 */
public enum FieldType {
    /*统计字段*/
    SUM,
    /*分组排序*/
    GROUP_BY,
    /*普通字段*/
    COMMON,
    /*排除列*/
    NON;
    
}
