/*
 * Runs caller work inside the handle returned by TX.requiresNew, marks it for rollback when the
 * work throws, and closes it afterwards. Failures reach the caller as a KDException whose error
 * code is TXException and whose description is the failure message.
 */
package kd.fi.er.common.utils;

import java.util.function.Consumer;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class TXUtils {

    public static void executeWithTX(Consumer<TXHandle> consumer) {
        try {
            TXHandle txHandle = TX.requiresNew();
            Throwable e = null;
            try {
                try {
                    consumer.accept(txHandle);
                } catch (Exception ex) {
                    // Rollback is marked before the finally block closes the handle, so the close
                    // already sees the mark.
                    txHandle.markRollback();
                    throw new KDException(new ErrorCode("TXException", ex.getMessage()));
                }
            } catch (Throwable thrown) {
                e = thrown;
                throw thrown;
            } finally {
                if (txHandle != null) {
                    // When an error is already propagating, a failing close is attached to it as
                    // suppressed instead of replacing it.
                    if (e != null) {
                        try {
                            txHandle.close();
                        } catch (Throwable closeError) {
                            e.addSuppressed(closeError);
                        }
                    } else {
                        txHandle.close();
                    }
                }

            }
        } catch (Exception e) {
            // Any Exception from opening, running or closing the handle is rewrapped here with its
            // message.
            throw new KDException(new ErrorCode("TXException", e.getMessage()));
        }
    }

}
