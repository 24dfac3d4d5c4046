// Stand-in for the platform's WorkflowServiceHelper: the workflow's records of bills. The workflow engine is not
// part of this program: the process states of bills are the ones the launcher was given (the input's "workflow");
// there are no approval records.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.workflow.api.BizProcessStatus;
import kd.bos.workflow.component.approvalrecord.IApprovalRecordGroup;

public class WorkflowServiceHelper {

    /** The states of the running process of each bill, by the bill's id. */
    private static final Map<String, List<BizProcessStatus>> STATES = new ConcurrentHashMap<>();

    /** Records the state of a bill's running process (the launcher's input). */
    public static void saveBizProcessStatus(String businessKey, BizProcessStatus status) {
        STATES.computeIfAbsent(businessKey, k -> new ArrayList<>()).add(status);
    }

    /** Forgets every process (the launcher's fresh start). */
    public static void clear() {
        STATES.clear();
    }

    /** The approval records of a bill (by its id), grouped by node. */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        return new ArrayList<>();
    }

    /** Per bill id, the states of its running process; bills in no process are left out. */
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        Map<String, List<BizProcessStatus>> states = new HashMap<>();
        for (String key : businessKeys) {
            if (STATES.containsKey(key)) {
                states.put(key, STATES.get(key));
            }
        }
        return states;
    }

    /** Whether the bill (by its id) is in a running process. */
    public static boolean inProcess(String businessKey) {
        return !getBizProcessStatus(new String[]{businessKey}).isEmpty();
    }
}
