/*
 * Base model that gives subclasses a form id and an optional map of extra field values keyed by
 * field name. billFormId is protected so subclass constructors can set it, as
 * CheckingBillHeaderModel does. extPropMap stays null until set.
 */
package kd.fi.er.business.trip.model;

import java.util.Map;

import kd.fi.er.business.trip.annotation.KDTripField;

/**
 * 扩展属性的Model
 */
public class ExtPropModel {
    /**
     * 单据formid，用于标识具体的单据，如飞机、酒店等
     */
    @KDTripField(ignore = true)
    protected String billFormId;
    /**
     * 一些扩展属性，key为字段名，value为字段值
     */
    private Map<String, Object> extPropMap;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public Map<String, Object> getExtPropMap() {
        return extPropMap;
    }

    public void setExtPropMap(Map<String, Object> extPropMap) {
        this.extPropMap = extPropMap;
    }
}
