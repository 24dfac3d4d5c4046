// Stand-in for the platform's ITimeService: the time service of a view.
package kd.bos.service;

import java.util.Date;

public interface ITimeService {

    default Date getCurrentSystemTime() {
        return new Date();
    }
}
