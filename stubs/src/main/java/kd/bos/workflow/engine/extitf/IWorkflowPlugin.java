// Stand-in for the platform's IWorkflowPlugin: a plug-in of a workflow node, told when the node runs.
package kd.bos.workflow.engine.extitf;

import kd.bos.workflow.api.AgentExecution;

public interface IWorkflowPlugin {

    default void notify(AgentExecution execution) {
    }
}
