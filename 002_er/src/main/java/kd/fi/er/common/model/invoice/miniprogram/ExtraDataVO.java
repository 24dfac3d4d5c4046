/*
 * Envelope made of a type label, a DataVO payload and a list of fastjson JSONObject attachments.
 * Every field stays null until its setter runs, and the list is stored by reference.
 */
package kd.fi.er.common.model.invoice.miniprogram;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

public class ExtraDataVO {
    private String type;
    private DataVO data;
    private List<JSONObject> attachData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public DataVO getData() {
        return data;
    }

    public void setData(DataVO data) {
        this.data = data;
    }

    public List<JSONObject> getAttachData() {
        return attachData;
    }

    public void setAttachData(List<JSONObject> attachData) {
        this.attachData = attachData;
    }
}
