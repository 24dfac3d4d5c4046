package kd.fi.er.business.upgrade;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * 功能描述：费用库数据跨库迁移至基础库中。
 **/
public class UpgradeExpitemRelatedBill extends UpgradeByCrossDatabaseService {

	/**
	 * 功能描述: 将报销类型关联的费用项目跨库迁移，只迁移目标库中不存在的数据。
	 **/
	private void upgradeExpRelatedBill() throws Exception {
		// 报销类型关联的费用项目
		setSrcDBRoutKey("er");
		setTarDBRoutKey("basedata");
		setTableStr("T_ER_EXPENSEITEMBILL");
		setColunmFileds("FID,FEXPENSEITEMID,FBILLTYPEID,FMODIFYTIME,FMODIFIERID,FORGID,FNUMBER,"
				+ "FCREATEORGID,FNAME,FSTATUS,FENABLE,FCREATORID,FCTRLSTRATEGY,FMASTERID");
		// Diff mode copies only rows whose FID is absent from the target, so reruns do not
		// duplicate rows.
		moveDiffTableData();

		setTableStr("T_ER_EXPENSEITEMBILL_L");
		setColunmFileds("FPKID,FID,FNAME,FLOCALEID,FDESCRIPTION,FFULLNAME");
		// The language table is matched on FPKID.
		moveDiffTableData();

		setTableStr("T_ER_EXPENSEITEMBILLEXC");
		setColunmFileds("FDATAID,FCREATEORGID,FUSEORGID");
		// These column lists have no FID or FPKID for the diff lookup, so these tables are copied
		// whole, and only when the target table is empty.
		moveAllTableData();

		setTableStr("T_ER_EXPENSEITEMBILLUSEREG");
		setColunmFileds("FUSEORGID,FDATAID,FCREATEORGID,FADMINORGID,FCTRLSTRATEGY,FISASSIGN");
		moveAllTableData();

	}

	/**
	 * 功能描述: 费用项目跨库迁移
	 **/
	@Override
	public void excute() {
		try {
			upgradeExpRelatedBill();

		} catch (Exception e) {
			throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
		}
	}

}
