/*
 * Lets a ForkJoinPool create KdForkJoinWorkerThread workers, so each worker it makes starts
 * through ThreadPools rather than through Thread.start.
 */
package kd.fi.er.business.invoicecloud.concurrency;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ForkJoinWorkerThread;

public class KdForkJoinWorkerThreadFactory implements ForkJoinPool.ForkJoinWorkerThreadFactory {

    @Override
    public ForkJoinWorkerThread newThread(ForkJoinPool forkJoinPoll) {
        return new KdForkJoinWorkerThread(forkJoinPoll);
    }
}
