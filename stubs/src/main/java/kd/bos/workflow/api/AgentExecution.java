// Stand-in for the platform's AgentExecution: the running workflow step handed to workflow plug-ins (which bill it is for).
package kd.bos.workflow.api;

public interface AgentExecution {

    /** The bill's primary key, as text. */
    String getBusinessKey();

    /** The bill's entity number. */
    String getEntityNumber();
}
