/*
 * Holds string constants for syncing trip request bill state: parameter keys such as bill type,
 * bill id and approval type; the status codes "1" to "4" reported after push, close, enable and
 * unsubmit; and the operation names a bill can go through.
 */
package kd.fi.er.business.trip.util;

/**
 * 同步申请单状态的常量
 */
public class TripReqbillInvokeUtil {

    /** 业务类型*/
    public static final String BILLTYPE = "billType";

    /** 单据id*/
    public static final String BILLID = "billId";

    /** 审批类型*/
    public static final String APPROVETYPE = "approveType";

    /** VIP审批校验*/
    public static final String CHECK_IS_VIP = "checkIsVip";

    /** 已被其它审批人审批*/
    public static final String ALREADY_APPROVED = "alreadyApproved";

    /** 同步状态*/
    public static final String SYNCSTATUS = "syncStatus";

    /** 推送成功*/
    public static final String PUSHSTATUS = "1";

    /** 关闭成功*/
    public static final String CLOSESTATUS = "2";

    /** 启用成功*/
    public static final String ENABLESTATUS = "3";

    /** 反提交成功*/
    public static final String UNSUBMITSTATUS = "4";

    /**操作类型*/
    public static final String OPERATION_TYPE = "operationType";

    /** 提交申请单操作*/
    public static final String SUBMIT_OPERATE = "submit";

    /** 反提交申请单操作*/
    public static final String UNSUBMIT_OPERATE = "unsubmit";

    /** 作废申请单操作*/
    public static final String INVALIDBTN_OPERATE = "invalidbtn";

    /** 审核申请单操作*/
    public static final String AUDIT_OPERATE = "audit";

    /** 反审核申请单操作*/
    public static final String UNAUDIT_OPERATE = "unaudit";

    /** 关闭申请单操作*/
    public static final String CLOSEBILL_OPERATE = "closebill";

    public  static  final  String TRIPCHANGE_OPERATE = "tripchange";

    /**
     * The private constructor keeps the class from being instantiated; it only carries constants.
     */
    private TripReqbillInvokeUtil() {

    }

}
