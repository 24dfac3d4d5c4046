// Stand-in for the platform's JobClient: dispatches a job to the scheduler; here the job's task runs at once, in this thread.
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.schedule.api.JobInfo;

public class JobClient {

    private static final List<JobInfo> DISPATCHED = Collections.synchronizedList(new ArrayList<>());

    /**
     * Records the job, creates its task class by name and runs it with the job's parameters.
     *
     * @return the job id
     */
    public static String dispatch(JobInfo jobInfo) {
        DISPATCHED.add(jobInfo);
        try {
            AbstractTask task = (AbstractTask) Class.forName(jobInfo.getTaskClassname()).getDeclaredConstructor()
                    .newInstance();
            task.execute(RequestContext.get(), jobInfo.getParams());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create task " + jobInfo.getTaskClassname(), e);
        }
        return jobInfo.getId();
    }

    /**
     * The jobs dispatched so far, oldest first.
     */
    public static List<JobInfo> getDispatchedJobs() {
        return new ArrayList<>(DISPATCHED);
    }
}
