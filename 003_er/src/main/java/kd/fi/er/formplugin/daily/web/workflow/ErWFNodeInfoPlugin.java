/*
 * Deprecated workflow plugin whose notify callback does nothing, so attaching it does not change
 * execution.
 */
package kd.fi.er.formplugin.daily.web.workflow;

import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.engine.extitf.IWorkflowPlugin;

@Deprecated
public class ErWFNodeInfoPlugin implements IWorkflowPlugin {
   @Override
    public void notify(AgentExecution agentExecution) {
        // 不做任何处理
    }
}
