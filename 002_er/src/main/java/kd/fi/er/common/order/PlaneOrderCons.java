/*
 * Adds the plane booking page id to the shared order keys, plus a service type label loaded from
 * the fi-er-common resources each time getSERVER_TYPE runs.
 */
package kd.fi.er.common.order;

import kd.bos.dataentity.resource.ResManager;

public class PlaneOrderCons extends OrderBaseCons {

    public static final String PAGE_ID = "er_planebill";


    public static String getSERVER_TYPE() {
        return ResManager.loadKDString("机票预订", "PlaneOrderCons_0", "fi-er-common", new Object[0]);
    }
}
