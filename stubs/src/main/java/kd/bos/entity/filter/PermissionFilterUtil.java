// Stand-in for the platform's PermissionFilterUtil: data permission filters. This program runs one signed-in user
// with full rights, so no filter narrows what the user may see.
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;

public class PermissionFilterUtil {

    /** The filter of the rows the user may see for the permission item; null: all rows. */
    public static QFilter getSpecialDataPermissionFilter(String appId, String entityNumber, String permItem,
                                                         ITimeService timeService, IUserService userService) {
        return null;
    }
}
