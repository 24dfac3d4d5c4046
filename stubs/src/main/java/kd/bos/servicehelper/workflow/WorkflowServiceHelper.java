// Stand-in for the platform's WorkflowServiceHelper: the workflow's records of bills. The workflow engine is not
// part of this program: no bill is in a process, so there are no records and no process states.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.workflow.api.BizProcessStatus;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;

public class WorkflowServiceHelper {

    /** The approval records of a bill (by its id), grouped by node. */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        return new ArrayList<>();
    }

    /** Per bill id, the states of its running process. */
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        return new HashMap<>();
    }

    /** Whether the bill (by its id) is in a running process: never, here. */
    public static boolean inProcess(String businessKey) {
        return !getBizProcessStatus(new String[]{businessKey}).isEmpty();
    }
}
