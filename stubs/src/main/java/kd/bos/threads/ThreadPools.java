// Stand-in for the platform's ThreadPools: the platform's thread pools.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public class ThreadPools {

    /** A pool of the given number of threads; each task runs under the request context of its submitter. */
    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name, size);
    }

    /** Runs the task once on a thread of its own, under the caller's request context. */
    public static void executeOnce(String name, Runnable task) {
        RequestContext rc = RequestContext.copy(RequestContext.get());
        Thread t = new Thread(() -> {
            RequestContext.set(rc);
            task.run();
        }, name);
        t.start();
    }

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        executeOnce(name, task);
    }
}
