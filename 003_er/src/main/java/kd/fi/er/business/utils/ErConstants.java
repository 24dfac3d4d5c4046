/*
 * Holds shared constants for expense reimbursement, and the class cannot be instantiated.
 */
package kd.fi.er.business.utils;

import kd.bos.db.DBRoute;

/**
 * 费用报销的公共常量
 */
public class ErConstants {

    private ErConstants() {
    }

    /**
     * 财务云（费用报销单据所在）的数据库路由
     */
    public static final DBRoute FI_DB_ROUTE = DBRoute.of("fi");
}
