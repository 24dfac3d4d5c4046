// Stand-in for the platform's ThreadPool: a named pool of worker threads; tasks run under the request context of
// whoever submitted them.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPool {

    private final String name;
    private final ExecutorService executor;

    ThreadPool(String name, int size) {
        this.name = name;
        AtomicInteger n = new AtomicInteger();
        this.executor = Executors.newFixedThreadPool(size, r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public String getName() {
        return name;
    }

    public void execute(Runnable task) {
        execute(task, RequestContext.get());
    }

    public void execute(Runnable task, RequestContext rc) {
        RequestContext context = RequestContext.copy(rc);
        executor.execute(() -> {
            RequestContext.set(context);
            task.run();
        });
    }

    public <T> Future<T> submit(Callable<T> task) {
        return submit(task, RequestContext.get());
    }

    public <T> Future<T> submit(Callable<T> task, RequestContext rc) {
        RequestContext context = RequestContext.copy(rc);
        return executor.submit(() -> {
            RequestContext.set(context);
            return task.call();
        });
    }

    /** Takes no more tasks; the ones already given still run to their end. */
    public void close() {
        executor.shutdown();
    }
}
