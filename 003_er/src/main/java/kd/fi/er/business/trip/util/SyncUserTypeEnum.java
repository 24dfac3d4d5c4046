package kd.fi.er.business.trip.util;

/**
* Description 同步人员方式
*/
public enum SyncUserTypeEnum {
    /**
     * 按人员
     */
    SYNC_BY_USER,
    /**
     * 按组织
     */
    SYNC_BY_ORG,
    /**
     * 增量更新人员
     */
    SYNC_BY_INCREMENT;

}
