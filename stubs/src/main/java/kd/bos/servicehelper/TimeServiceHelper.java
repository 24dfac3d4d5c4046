// Stand-in for the platform's TimeServiceHelper: the server's time.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {

    public static Date getCurrentSystemTime() {
        return new Date();
    }

    /** The server's time in milliseconds. */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
