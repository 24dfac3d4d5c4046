// Stand-in for the platform's BizProcessStatus: a bill's state in its workflow (current node and its participants).
package kd.bos.workflow.api;

public class BizProcessStatus {

    private final String processStatus;
    private final String processStatusName;
    private final String currentNodeName;
    private final String participantName;

    public BizProcessStatus(String processStatus, String processStatusName, String currentNodeName,
                            String participantName) {
        this.processStatus = processStatus;
        this.processStatusName = processStatusName;
        this.currentNodeName = currentNodeName;
        this.participantName = participantName;
    }

    public String getProcessStatus() {
        return processStatus;
    }

    public String getProcessStatusName() {
        return processStatusName;
    }

    public String getCurrentNodeName() {
        return currentNodeName;
    }

    public String getParticipantName() {
        return participantName;
    }
}
