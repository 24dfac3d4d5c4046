// Stand-in for the platform's MutexHelper: the locks a form holds on the bills it edits. Locks keep other users'
// sessions out; this program runs one user's session, so there is no lock to hold or release.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class MutexHelper {

    /** Whether intent locks (locks taken when a bill is opened for edit) are switched on. */
    public static boolean isOpenIntentLocks() {
        return false;
    }

    /** Releases all locks of the view. */
    public static void release(IFormView view) {
    }

    /** Releases the view's intent lock on one object; a failure would be told in the message builder. */
    public static void releaseIntent(IFormView view, String objectId, StringBuilder message) {
    }
}
