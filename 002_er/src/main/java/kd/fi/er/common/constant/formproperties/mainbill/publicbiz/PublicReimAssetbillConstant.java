/*
 * Holds string keys for the asset-related fields of the public reimbursement bill, in three
 * groups: header keys together with the values of reimbursetype, asset keys on the expense entry,
 * and keys of a separate asset entry. All values are compile-time constants, so classes that use
 * them keep the old string until they are recompiled.
 */
package kd.fi.er.common.constant.formproperties.mainbill.publicbiz;

public class PublicReimAssetbillConstant {
	//资产报销单关于资产的一些属性
	public static final String Assetorg = "assetorg";
	/**
	 * reimbursetype is the field key. Reimbursetype_asset and Reimbursetype_expense are the two
	 * values this class defines for it; they are not field keys.
	 */
	public static final String Reimbursetype = "reimbursetype";
	public static final String Reimbursetype_asset = "asset";
	public static final String Reimbursetype_expense = "expense";
	public static final String Assettype = "assettype";
	public static final String Existasset = "existasset";
	public static final String NewAsset = "newasset";
	
	/**
	 * Asset keys on the expense entry are written without underscores, such as assetname, while
	 * the asset entry below uses asset_name; the two sets are not interchangeable.
	 */
	public static final String Expenseentryentity_Assetbillno = "assetbillno";
	public static final String Expenseentryentity_Assetnumber = "assetnumber";
	public static final String Expenseentryentity_Assetcat = "assetcat";
	public static final String Expenseentryentity_Assetstoreplace = "assetstoreplace";
	public static final String Expenseentryentity_Assetunit = "assetunit";
	public static final String Expenseentryentity_Assetquantity = "assetquantity";
	public static final String Expenseentryentity_Pricewithtax = "pricewithtax";
	public static final String Expenseentryentity_Assetmodel = "assetmodel";
	public static final String Expenseentryentity_Assetname = "assetname";
	
	//////////////////资产分录属性///////////////
	public static final String EntryEntityId_assetentry = "assetentry";
	public static final String Assetentry_Asset_number = "asset_number";
	public static final String Assetentry_Asset_name = "asset_name";
	public static final String Assetentry_Asset_billno = "asset_billno";
	public static final String Assetentry_Asset_cat = "asset_cat";
	public static final String Assetentry_Asset_model = "asset_model";
	public static final String Assetentry_Asset_storeplace = "asset_storeplace";
	public static final String Assetentry_Asset_unit = "asset_unit";
	public static final String Assetentry_Asset_quantity = "asset_quantity";
	/**
	 * From here most keys drop the underscore (assetpricewithouttax, assettaxrate), while
	 * asset_costcenter, asset_happendate, asset_costdept and asset_user keep it. Take each
	 * spelling from its constant rather than from a pattern.
	 */
	public static final String Assetentry_Assetpricewithouttax = "assetpricewithouttax";
	public static final String Assetentry_Asset_costcenter = "asset_costcenter";
	public static final String Assetentry_Asset_happendate = "asset_happendate";
	public static final String Assetentry_Assetcurrency = "assetcurrency";
	public static final String Assetentry_Assetexpquotetype = "assetexpquotetype";
	public static final String Assetentry_Assetexchangerate = "assetexchangerate";
	public static final String Assetentry_Assetexpenseamount = "assetexpenseamount";
	public static final String Assetentry_Assetcurrexpenseamount = "assetcurrexpenseamount";
	public static final String Assetentry_Assettaxrate = "assettaxrate";
	public static final String Assetentry_Assettaxamount = "assettaxamount";
	public static final String Assetentry_Assetorientryamount = "assetorientryamount";
	public static final String Assetentry_Assetcurentryamount = "assetcurentryamount";
	public static final String Assetentry_Asset_costdept = "asset_costdept";
	public static final String Assetentry_Asset_user = "asset_user";
	
	//申请单行值和发票对应的资产行值绑定的字段
	public static final String ASSET_INVOICEITEM_RE = "assetandinvoiceitem";
	
	//资产单上是否专用发票
	public static final String ASSETENTRY_ISSPECIALINVOICE= "asset_isspecialinvoice";
	
}
