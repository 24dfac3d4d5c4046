/*
 * Holds the string keys used by the expense module's queue code: the region passed with each queue
 * name, the queue names, the business types written to exception records, and the operation names
 * that ErrorHandle compares against the helper's operate value to pick its error path and record
 * status.
 */
package kd.fi.er.business.messagepublish;

public class ErMqConstants {

    /**
     * 公用常量
     */
    public final static String MQ_ER_REQION = "fi";

    /***
     * queue常量
     */

    public final static String TRIPREQBILL_SUBMIT = "fi.er.ext.tripReqBill.submit";
    /**
     * Most queue names follow the pattern "fi.er.ext.<bill>.<action>", with a submit and a delete
     * queue for each trip bill type.
     */
    public final static String TRIPREQBILL_DELETE = "fi.er.ext.tripReqBill.delete";
    public final static String TRIPlOANBILL_SUBMIT = "fi.er.ext.tripLoanBill.submit";
    public final static String TRIPlOANBILL_DELETE = "fi.er.ext.tripLoanBill.delete";
    public final static String SYNCREQBILLTOYZJ_AUDIT = "fi.er.tripreqbill.audit.synctoyzj";

    public final static String TRIPREIMBURSEBILL_SUBMIT = "fi.er.ext.tripReimburseBill.submit";
    public final static String TRIPREIMBURSEBILL_DELETE = "fi.er.ext.tripReimburseBill.delete";
    public final static String TRIP_ATTACHMENT_UPLOAD = "fi.er.ext.tripAttachment.upload";
    public final static String TRIPREIMBURSEBILL_BUDGET = "fi.er.ext.tripReimburseBill.budget";
    /**
     * 备用金申请，备用金报销，费用预占
     */
    public final static String DAILYLOANBILL_APPROVAL = "fi.er.ext.dailyLoanBill.approval";
    public final static String DAILYREIMBURSEBILL_APPROVAL = "fi.er.ext.dailyReimburseBill.approval";
    /**
     * businessType常量
     */
    public final static String BUSINESSTYPE_TRIPREQ = "tripreqbill";
    /**
     * Shares the trip request value and adds the "(loan)" suffix, so loan records keep a business
     * type of their own in er_exceptioninfo lookups.
     */
    public final static String BUSINESSTYPE_TRIPLOAN = "tripreqbill(loan)";
    public final static String BUSINESSTYPE_TRIPREIMBUSER = "tripreimbursebill";
    public final static String BUSINESSTYPE_DAILYLOANBILL = "dailyloanbill";
    public final static String BUSINESSTYPE_DAILYREIMBURSEBILL = "dailyreimbursebill";

    /**
     * 操作类型常量
     */
    public final static String SUBMIT = "submit";
    /**
     * FILE_UPLOAD selects the attachment wording in toEasErrorInfoHandle and status "2" in
     * saveExceptionInfo; PUSH routes bizErrorHandle to errorInfoHandle.
     */
    public final static String DELETE = "delete";
    public final static String FILE_UPLOAD = "fileUpload";
    public final static String FILE_DELETE = "fileDelete";
    public final static String PUSH = "push";
    public final static String BUDGET_CHECK = "budgetCheck";

}
