// Stand-in for the platform's IApprovalRecord: the approval record control of a bill (which bill's workflow records
// it shows, with which parameters).
package kd.bos.workflow.component;

import java.util.Map;

public interface IApprovalRecord {

    void setBusinessKey(String businessKey);

    void setParameters(Map<String, Object> parameters);

    void setShareParams(Map<String, Object> shareParams);

    /** Shows these records instead of the workflow's own (each a map of the record's items). */
    void setData(java.util.List<Map<String, Object>> data);
}
