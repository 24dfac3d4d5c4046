// Stand-in for the platform's WorkflowServiceHelper: the workflow's records of bills. The workflow engine is not
// part of this program: the process states of bills are the ones the launcher was given (the input's "workflow"), and
// a bill's approval records are those of the nodes its process has reached, one group for each state.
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

    /** The approval records of a bill (by its id), grouped by node: a group for each state of its process. */
    public static List<IApprovalRecordGroup> getAllApprovalRecord(String businessKey) {
        List<IApprovalRecordGroup> groups = new ArrayList<>();
        for (BizProcessStatus state : STATES.getOrDefault(businessKey, new ArrayList<>())) {
            groups.add(new NodeRecords(state));
        }
        return groups;
    }

    /** The records of one node: the node and its participants, as the process state names them. */
    private static final class NodeRecords implements IApprovalRecordGroup {
        private final BizProcessStatus state;

        private NodeRecords(BizProcessStatus state) {
            this.state = state;
        }

        @Override
        public String toString() {
            return state.getCurrentNodeName() + ": " + state.getParticipantName();
        }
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
