/*
 * Defines string keys as public static final constants, with no state or methods. Several values
 * equal keys in ErApplyPayBillConstant: billstatus, creator, description, applier, entrycurrency,
 * exchangerate, entrycostcompany, entrycostdept, balanceamount, costcompany and iscurrency. The
 * same string therefore names a field in both classes, but the classes are not linked, so editing
 * a value here does not change the other.
 */
package kd.fi.er.common.constant.formproperties.mainbill.publicbiz;

public class ErApplyProjectBillConstant {

    /**
     * Identifier casing is mixed across this class (BILLSTATUS, Creator, COSTCOMPANY), so callers
     * must use each identifier exactly as written, whatever its value.
     */
    public static final String BILLSTATUS = "billstatus";
    public static final String Creator = "creator";
    public static final String Description = "description";
    public static final String Applier = "applier";


    /**
     * The Expenseentryentity_ prefix follows the pattern in ErApplyPayBillConstant, but
     * Balanceamount below has no prefix even though it sits among them.
     */
    public static final String Expenseentryentity_Entrycurrency = "entrycurrency";
    public static final String Expenseentryentity_Exchangerate = "exchangerate";

    public static final String Expenseentryentity_Entrycostcompany = "entrycostcompany";
    public static final String Expenseentryentity_Entrycostdept = "entrycostdept";
    public static final String Expenseentryentity_Entryapplyprojectamount = "entryapplyprojectamount";
    public static final String Expenseentryentity_Entrychangeableamount = "entrychangeableamount";
    public static final String Balanceamount = "balanceamount";

    public static final String Projectower = "projectower";
    public static final String Projecttype = "projecttype";

    public static final String Changeamount = "changeamount";
    public static final String Changetimes = "changetimes";
    public static final String COSTCOMPANY = "costcompany";
    public static final String ITEMFROM = "itemfrom";
    public static final String CHANGETYPE = "changetype";

    /**
     * "turnup" and "turndown" share the turn stem and differ only in their endings, so comparisons
     * against them must use the full string.
     */
    public static final String TURNUP = "turnup";
    public static final String TURNDOWN = "turndown";

    public static final String PUSHCHANGE = "pushchange";

    public static final String ISCURRENCY = "iscurrency";

    //明细新增 审核原币金额
    public static final String ACAPPROVEAMOUNT = "acapproveamount";
    //明细新增 累计已报销金额(原币)
    public static final String ACEXPEAPPROVEAMOUNT = "acexpeapproveamount";
    //明细新增 累计报销金额（本位币）
    public static final String ACEXPEAPPROVECURRAMOUNT = "acexpeapprovecurramount";
    //明细分摊新增 累计已使用含税金额
    public static final String ACTAXAMOUNT = "actaxamount";
    //明细分摊新增 累计已使用原币金额
    public static final String ACORIENTRYAMOUNT = "acorientryamount";
    //明细分摊新增 累计已使用含税金额（本位币）
    public static final String ACPRICE = "acprice";
    //明细分摊新增 累计已使用金额（本位币）
    public static final String ACCURPRICE = "accurprice";
    //明细新增(入账) 入账变更含税金额
    public static final String CHANGETAXAMOUNT = "changetaxamount";
    //明细新增(入账) 入账变更原币金额
    public static final String CHANGEORIENTRYAMOUNT = "changeorientryamount";
    //明细分摊(入账) 入账原币可变更金额
    public static final String ENTRYORICHANGEAMOUNT = "entryorichangeamount";
    //明细分摊(入账) 入账可变更金额
    public static final String ENTRYCHANGEAMOUNT = "entrychangeamount";
    //明细新增(入账) 单次变更本位币金额
    public static final String CHANGEPRICE = "changeprice";
    //入账 单次变更原币金额
    public static final String CHANGECURPRICE = "changecurprice";

    /**
     * Each entry-level key here is its header counterpart with entry placed in front: WLUNIT
     * "wlunit" pairs with ENTRYWLUNIT "entrywlunit", and WLTYPE pairs with ENTRYWLTYPE the same
     * way. The pairs are separate constants, so renaming one does not change its partner.
     * ENTRYPRODUCTTYPE has no header counterpart in this class.
     */
    public static final String ENTRYWLUNIT = "entrywlunit";
    public static final String ENTRYWLTYPE ="entrywltype";
    public static final String ENTRYPRODUCTTYPE = "entryproducttype";

    public static final String COSTESTIMATETYPE = "costestimatetype";

    public static final String WLUNIT = "wlunit";
    public static final String WLTYPE ="wltype";
}
