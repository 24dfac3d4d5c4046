/*
 * Defines string keys: two plain names, relatedbiz and detailtype, and a set of values that all
 * begin with biztype_. Most of the biztype_ values are labeled with the kind of bill they mark,
 * but PROJECTPRE and OTHER carry no label. Because the biztype_ values share a prefix, comparisons
 * must use the full string.
 */
package kd.fi.er.common.constant.formproperties.mainbill.publicbiz;

public class ErDetailTypeConstant {

    public static final String RELATEDBIZ = "relatedbiz";

    public static final String DETAILTYPE = "detailtype";

    //费用申请单
    public static final String APPLY = "biztype_applybill";
    //资产申请单
    public static final String APPLY_ASSET = "biztype_applyassetbill";
    //费用调整单 (公共调整单)
    public static final String CHANGE = "biztype_changebill";
    //费用分摊单
    public static final String SHARE = "biztype_sharebill";

    //合同预算申请单
    public static final String CONTRACTPRE = "biztype_contract";

    public static final String PROJECTPRE = "biztype_project";

    public static final String OTHER = "biztype_other";

    //费用预算调整单(公共调整单)
    public static final String ESTIMATE="biztype_estimate";
    //合同预算调整单
    public static final String ESTIMATE_CONTRACT="biztype_contractestimate";
}
