// Stand-in for the platform's DLock: distributed locks.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One program holds the locks here, so a lock is a re-entrant lock per key; closing the handle releases what it holds.
 * The info of a held lock is the name of the thread that holds it.
 */
public class DLock implements AutoCloseable {

    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();
    private static final Map<String, String> HOLDERS = new ConcurrentHashMap<>();

    private final String key;
    private final ReentrantLock lock;
    private int held;

    private DLock(String key) {
        this.key = key;
        this.lock = LOCKS.computeIfAbsent(key, k -> new ReentrantLock());
    }

    public static DLock create(String key) {
        return new DLock(key);
    }

    /** Who holds the lock of the key, or null when it is free. */
    public static String getLockInfo(String key) {
        return HOLDERS.get(key);
    }

    public void lock() {
        lock.lock();
        taken();
    }

    public boolean tryLock() {
        if (lock.tryLock()) {
            taken();
            return true;
        }
        return false;
    }

    public boolean tryLock(long timeoutMillis) {
        try {
            if (lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
                taken();
                return true;
            }
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private void taken() {
        held++;
        HOLDERS.put(key, Thread.currentThread().getName());
    }

    public void unlock() {
        if (held > 0 && lock.isHeldByCurrentThread()) {
            held--;
            lock.unlock();
            if (!lock.isLocked()) {
                HOLDERS.remove(key);
            }
        }
    }

    @Override
    public void close() {
        while (held > 0 && lock.isHeldByCurrentThread()) {
            unlock();
        }
    }
}
