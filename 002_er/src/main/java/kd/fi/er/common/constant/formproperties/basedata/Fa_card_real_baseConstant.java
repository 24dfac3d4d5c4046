/*
 * Lists the string keys of the asset card entity fa_card_real_base, one per field, and combines
 * them into AllProperty, a single comma-separated field list. Every member is a String literal or
 * a concatenation of them, so all are compile-time constants that Java copies into the classes
 * reading them.
 */
package kd.fi.er.common.constant.formproperties.basedata;

/**
 * 资产卡片
 */
public class Fa_card_real_baseConstant {

    /**
     * The entity key itself; it is the only constant left out of AllProperty.
     */
    public static final String EntityId = "fa_card_real_base";

    public static final String Billno = "billno";//单据编号

    public static final String Barcode = "barcode";//资产条码

    public static final String Number = "number";//资产编码

    public static final String Org = "org";//资产核算组织

    public static final String Assetcat = "assetcat";//资产类别

    public static final String Usedate = "usedate";//使用日期

    public static final String Realaccountdate = "realaccountdate";//启用日期

    public static final String Originmethod = "originmethod";//资产来源方式

    public static final String Supplier = "supplier";//供应商

    public static final String Storeplace = "storeplace";//存放地点

    public static final String Usestatus = "usestatus";//使用状态

    public static final String Headuseperson = "headuseperson";//责任人

    public static final String Createtime = "createtime";//创建时间

    public static final String Auditdate = "auditdate";//审核日期

    public static final String Modifier = "modifier";//修改人

    public static final String Modifytime = "modifytime";//修改时间

    public static final String Billstatus = "billstatus";//单据状态

    public static final String Auditor = "auditor";//审核人

    public static final String Creater = "creater";//创建人

    public static final String Srcbillnumber = "srcbillnumber";//源单号码

    public static final String Initialcard = "initialcard";//期初卡片

    public static final String Remark = "remark";//备注

    public static final String Model = "model";//型号

    public static final String Bizstatus = "bizstatus";//业务状态

    public static final String Isfacility = "isfacility";//是否附属设备

    public static final String Sourceentryid = "sourceentryid";//源单分录内码

    public static final String Isstoraged = "isstoraged";//是否入库

    public static final String Picturefield = "picturefield";//照片

    public static final String Headusedept = "headusedept";//使用部门

    public static final String Isbak = "isbak";//是否Bak

    public static final String Masterid = "masterid";//主档内码

    public static final String Sourceflag = "sourceflag";//来源

    public static final String Assetunit = "assetunit";//资产数量

    public static final String Assetamount = "assetamount";//资产原值

    public static final String Unit = "unit";//计量单位

    public static final String Materialgroup = "materialgroup";//物料属性组

    public static final String Assetname = "assetname";//资产名称

    /**
     * Joins the 37 field keys with a comma and a space, in declaration order from billno to
     * assetname, so the result starts billno, barcode, number, org. The list is fixed at compile
     * time from the constants above: a new field constant is not part of it until it is appended
     * here, while a changed key value changes this string too.
     */
    public static final String AllProperty = Billno + ", " + Barcode + ", " + Number + ", " + Org+ ", " + Assetcat+ ", " + Usedate
            + ", " + Realaccountdate+ ", " + Originmethod+ ", " + Supplier+ ", " + Storeplace+ ", " + Usestatus
            + ", " + Headuseperson+ ", " + Createtime+ ", " + Auditdate+ ", " + Modifier+ ", " + Modifytime
            + ", " + Billstatus+ ", " + Auditor+ ", " + Creater+ ", " + Srcbillnumber+ ", " + Initialcard
            + ", " + Remark+ ", " + Model+ ", " + Bizstatus+ ", " + Isfacility+ ", " + Sourceentryid
            + ", " + Isstoraged+ ", " + Picturefield+ ", " + Headusedept+ ", " + Isbak+ ", " + Masterid
            + ", " + Sourceflag+ ", " + Assetunit+ ", " + Assetamount+ ", " + Unit+ ", " + Materialgroup+ ", " + Assetname;


}
