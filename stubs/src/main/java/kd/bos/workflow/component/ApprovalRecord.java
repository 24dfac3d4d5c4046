// Stand-in for the platform's ApprovalRecord: the control showing a bill's workflow approval records.
package kd.bos.workflow.component;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Control;

public class ApprovalRecord extends Control implements IApprovalRecord {

    private String businessKey;
    private Map<String, Object> parameters = new HashMap<>();

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    private Map<String, Object> shareParams = new HashMap<>();
    private java.util.List<Map<String, Object>> data;

    @Override
    public void setShareParams(Map<String, Object> shareParams) {
        this.shareParams = shareParams;
    }

    public Map<String, Object> getShareParams() {
        return shareParams;
    }

    @Override
    public void setData(java.util.List<Map<String, Object>> data) {
        this.data = data;
    }

    public java.util.List<Map<String, Object>> getData() {
        return data;
    }
}
