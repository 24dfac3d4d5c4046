/*
 * Copies the expense item tables, expense-item-to-reimbursement-type links, reimbursement types
 * and tax classification code tables from the "er" route to the "basedata" route, using full-table
 * copies from the base class. The routes are set once per method and stay in the shared fields,
 * while the table and column list are replaced before each move. Because every move is a full
 * copy, a table is only filled when its target is still empty. excute runs the expense item group
 * first, then the tax codes. The first exception stops the remaining tables and is rethrown as a
 * KDException with the SQL error code.
 */
package kd.fi.er.business.upgrade;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 功能描述： 费用库数据跨库迁移至基础库中。
 */
public class UpgradeExpItemByCrossDatabase extends UpgradeByCrossDatabaseService {
	
	/**
	* 功能描述: 费用项目
	**/
	private void updateExpenseitem() throws Exception {
		
		//费用项目
		this.setSrcDBRoutKey("er");
		// The routes stay set for every later table in this method, because only the table and
		// columns change afterward.
		this.setTarDBRoutKey("basedata");
		this.setTableStr("T_ER_EXPENSEITEM");
		// Each column name here is used both in the select from the source and in the insert into
		// the target, so it has to exist in both tables.
		this.setColunmFileds("FID,FNUMBER,FNAME,FCOMMENT,FLEVEL,FCOMPANYID,FORGID,FSTATUS,FPARENTID,FCREATORID,FCREATETIME,FMODIFIERID,FMODIFYTIME,"
				+ "FPIC,FLONGNUMBER,FENABLE,FCREATEORGID,FISLEAF,FISSHOWINMOB,FPICCOCLOR,FPICURL,FISDEFAULT,FEXPENSEITEMICON,FISVACTAX,FDISABLEDATE,"
				+ "FISRELATEDVEHICLE,FDISABLERID,FCTRLSTRATEGY,FMASTERID,FOFFSET,FISREIMBURSEAMOUNTCTL,FREIMBURSEAMOUNTCTLMETHOD,FISCOMMON,FRELBILLTYPE,FTAXRATE");
		moveAllTableData();

		// This column list contains FPKID, but it only matters for diff copies. A full copy needs
		// no key column.
		this.setTableStr("T_ER_EXPENSEITEM_L");
		this.setColunmFileds("FPKID,FID,FNAME,FLOCALEID,FDESCRIPTION,FFULLNAME");
		moveAllTableData();
	
		//费用项目适用组织
		this.setTableStr("T_ER_EXPENSEITEMEXC");
		// This list has neither FID nor FPKID, which is workable only because full copies never
		// look rows up by key.
		this.setColunmFileds("FDATAID,FCREATEORGID,FUSEORGID");
		moveAllTableData();
		this.setTableStr("T_ER_EXPENSEITEMUSEREG");
		this.setColunmFileds("FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN");
		moveAllTableData();

		//费用项目类型
		this.setTableStr("T_ER_EXPENSEITEMPIC");
		this.setColunmFileds("FID,FCREATETIME,FMODIFYTIME,FMODIFIERID,FORGID,FNUMBER,FCREATEORGID,FNAME,FSTATUS,FENABLE,FCREATORID,FICON,"
				+ "FCOLOR,FMASTERID");
		moveAllTableData();
		
		this.setTableStr("T_ER_EXPENSEITEMPIC_L");
		this.setColunmFileds("FPKID,FID,FNAME,FLOCALEID,FDESCRIPTION,FFULLNAME");
		moveAllTableData();
		
		//报销类型关联的费用项目
		this.setTableStr("T_ER_EXPENSEITEMBILL");
		this.setColunmFileds("FID,FEXPENSEITEMID,FBILLTYPEID,FMODIFYTIME,FMODIFIERID,FORGID,FNUMBER,"
				+ "FCREATEORGID,FNAME,FSTATUS,FENABLE,FCREATORID,FCTRLSTRATEGY,FMASTERID");
		moveAllTableData();
		
		this.setTableStr("T_ER_EXPENSEITEMBILL_L");
		this.setColunmFileds("FPKID,FID,FNAME,FLOCALEID,FDESCRIPTION,FFULLNAME");
		moveAllTableData();

		this.setTableStr("T_ER_EXPENSEITEMBILLEXC");
		this.setColunmFileds("FDATAID,FCREATEORGID,FUSEORGID");
		moveAllTableData();
		
		this.setTableStr("T_ER_EXPENSEITEMBILLUSEREG");
		this.setColunmFileds("FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN");
		moveAllTableData();
		
		//报销类型
		this.setTableStr("T_ER_BILLTYPE");
		this.setColunmFileds("FID,FSTATUS,FNUMBER,FCREATORID,FCREATETIME,FENABLE,FCREATEORGID,FORGID,FMODIFIERID,FMODIFYTIME,"
				+ "FCTRLSTRATEGY,FMASTERID");
		moveAllTableData();

		this.setTableStr("T_ER_BILLTYPE_L");
		this.setColunmFileds("FPKID,FID,FNAME,FLOCALEID");
		moveAllTableData();
		
	}
	
	/**
	* 功能描述: 税收分类编码
	**/
	private void updateTaxclasscode() throws Exception {
		
		// Both routes are set again so that this method does not depend on state left by
		// updateExpenseitem.
		this.setSrcDBRoutKey("er");
		this.setTarDBRoutKey("basedata");
		this.setTableStr("T_ER_TAXCLASSCODE");
		this.setColunmFileds("FID,FNUMBER,FSTATUS,FCREATORID,FMODIFIERID,FENABLE,FCREATETIME,FMODIFYTIME,FLONGNUMBER,FLEVEL,FISLEAF,"
				+ "FPARENTID,FMERGECODE,FTAXRATE,FSUMITEM,FOFFICECODE,FISHIDDEN,FVATSPECIALMANAGEMENT,FVATSPECIALCONTENT,FVATSPECIALNUM,"
				+ "FEXCISEMANAGEMENT,FEXCISEPOLICY,FEXCISESPECIALCONTENTNUM,FPARENTNUM,FVERSION,FCODETABLEVERSION,FSOURCE,FMASTERID");
		moveAllTableData();
		
		this.setTableStr("T_ER_TAXCLASSCODE_L");
		this.setColunmFileds("FPKID,FID,FLOCALEID,FNAME,FFULLNAME,FSIMPLENAME,FKEY,FDESCRIPTION");
		moveAllTableData();
		
	}

	

	/**
	* 功能描述: 费用项目跨库迁移
	**/
	@Override
	public void excute() {
		try {
			updateExpenseitem();
			updateTaxclasscode();
		} catch (Exception e) {
			// Wrapping means a failure in the expense item tables also skips the tax code tables.
			// A rerun then skips the tables that already received rows, because the target is no
			// longer empty.
			throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
		}
	}

}
