// Stand-in for the platform's ThreadPools: the platform's thread pools.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public class ThreadPools {

    /** A pool of the given number of threads; each task runs under the request context of its submitter. */
    public static ThreadPool newFixedThreadPool(String name, int size) {
        return new ThreadPool(name, size);
    }

    private static final java.util.List<Thread> STARTED = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Runs the task once on a thread of its own, under the caller's request context. */
    public static void executeOnce(String name, Runnable task) {
        RequestContext rc = RequestContext.copy(RequestContext.get());
        Thread t = new Thread(() -> {
            RequestContext.set(rc);
            task.run();
        }, name);
        STARTED.add(t);
        t.start();
    }

    /** Waits until the tasks started by executeOnce have ended (the launcher waits as a user waits for them). */
    public static void awaitAll() throws InterruptedException {
        for (Thread t : STARTED) {
            t.join();
            STARTED.remove(t);
        }
    }

    public static void executeOnceIncludeRequestContext(String name, Runnable task) {
        executeOnce(name, task);
    }
}
