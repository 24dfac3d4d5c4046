/*
 * A fork-join worker thread whose start passes the thread itself, as a Runnable, to
 * ThreadPools.executeOnce under a fixed name instead of calling Thread.start.
 */
package kd.fi.er.business.invoicecloud.concurrency;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

import kd.bos.threads.ThreadPools;

public class KdForkJoinWorkerThread extends ForkJoinWorkerThread {

    protected KdForkJoinWorkerThread(ForkJoinPool pool) {
        super(pool);
    }

    @Override
    public synchronized void start() {
        ThreadPools.executeOnce("KdForkJoinWorkerThread",this);
    }
}
