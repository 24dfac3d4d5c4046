// Stand-in for the platform's AbstractTask: the base of a scheduled task, which the scheduler creates by class name and runs.
package kd.bos.schedule.executor;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    /**
     * Runs the task with the context it runs in and the parameters of its schedule plan.
     */
    public abstract void execute(RequestContext requestContext, Map<String, Object> map) throws KDException;
}
