// Stand-in for the platform's TimeService (kd.bos.time): the server's time.
package kd.bos.time;

import java.util.Date;

public class TimeService {

    public Date getCurrentSystemTime() {
        return new Date();
    }

    /** The time zone the system runs in: the setting "kd.system.timezone", else this machine's. */
    public java.util.TimeZone getSystemTimeZone() {
        String id = System.getProperty("kd.system.timezone");
        return id != null ? java.util.TimeZone.getTimeZone(id) : java.util.TimeZone.getDefault();
    }
}
