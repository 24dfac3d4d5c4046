/*
 * Loads one vehicle-use application bill from entity er_dailyvehiclebill by primary key with a
 * single read-only query. It copies the header fields into a DailyVehicleBillModel, together with
 * the names, numbers and ids of the referenced org, company, cost company, cost department,
 * applier, creator and city. When no row matches, the method logs the key and returns null. The
 * auditor falls back to the applier when the row has no auditor number.
 */
package kd.fi.er.business.trip.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.model.DailyVehicleBillModel;

public class DailyVehiclebillDao {
	
/**
 * Class logger, used here only to record a key that matched no bill.
 */
private static final Log logger = LogFactory.getLog(DailyVehiclebillDao.class);
	
	/**
	 * Precondition: pk must be non-null and its toString must parse as a long; otherwise a
	 * NullPointerException or NumberFormatException is thrown before any query runs.
	 */
	public DailyVehicleBillModel getDailyvehiclebillByPk(Object pk) {
		
		// Every key read from the result further down uses one of these dotted paths, so a new
		// model field that reads a referenced property needs its path added here too.
		String selectFields = "id,billno,description,createtime,startdate,enddate,vehiclenumber,from,to,"
				+ " org.id,org.name,org.number,company.id,company.name,company.number,costcompany.id,costcompany.name,costcompany.number,costdept.id,costdept.name,costdept.number,applier.id,applier.number,"
				+ " applier.name,applier.phone,auditor.id,auditor.number,auditor.name,creator.id,creator.number,creator.name,vehiclecity.id,vehiclecity.name,vehicletype";
		// The key is parsed to a long for the filter, so for example pk "1234" filters on id
		// 1234L.
		QFilter qFilter = new QFilter("id", "=", Long.parseLong(pk.toString()));
		// Reads a query row rather than a loaded bill; the result is null when no row has this id.
		DynamicObject dailyVehiclebill = QueryServiceHelper.queryOne("er_dailyvehiclebill", selectFields, new QFilter[] { qFilter });

		// Callers must null-check the result, because a missing bill is reported only through the
		// log and the null return.
		if (dailyVehiclebill == null) {
			logger.info("用车申请单不存在:"+pk);
			return null;
		}
		
		DailyVehicleBillModel dailyVehicleBillModel = new DailyVehicleBillModel();
		// Re-parses the same key through string concatenation, so the model pk equals the value
		// used in the filter.
		dailyVehicleBillModel.setPk(Long.valueOf(pk+""));//用车申请单id
		dailyVehicleBillModel.setBillNo(dailyVehiclebill.getString("billno"));// 单据编号
		dailyVehicleBillModel.setDesc(dailyVehiclebill.getString("description"));// 用车事由
		dailyVehicleBillModel.setApplyEmpNum(dailyVehiclebill.getString("applier.number"));// 用车申请人
		dailyVehicleBillModel.setApplyEmpName(dailyVehiclebill.getString("applier.name"));
		dailyVehicleBillModel.setApplyEmpPhone(dailyVehiclebill.getString("applier.phone"));
		dailyVehicleBillModel.setCostCompany(dailyVehiclebill.getString("costcompany.name"));
		dailyVehicleBillModel.setCostCompanyNum(dailyVehiclebill.getString("costcompany.number"));
		dailyVehicleBillModel.setCostCompanyId(dailyVehiclebill.getLong("costcompany.id"));
		dailyVehicleBillModel.setCostdept(dailyVehiclebill.getString("costdept.name"));
		dailyVehicleBillModel.setCostdeptNum(dailyVehiclebill.getString("costdept.number"));// 成本部门
		dailyVehicleBillModel.setCostdeptId(dailyVehiclebill.getLong("costdept.id"));
		dailyVehicleBillModel.setCompany(dailyVehiclebill.getString("company.name"));
		dailyVehicleBillModel.setCompanyNum(dailyVehiclebill.getString("company.number"));
		dailyVehicleBillModel.setCompanyId(dailyVehiclebill.getLong("company.id"));
		dailyVehicleBillModel.setDept(dailyVehiclebill.getString("org.name"));// 申请部门
		dailyVehicleBillModel.setDeptNum(dailyVehiclebill.getString("org.number"));
		dailyVehicleBillModel.setDeptId(dailyVehiclebill.getLong("org.id"));
		dailyVehicleBillModel.setCreatEmpNum(dailyVehiclebill.getString("creator.number"));// 创建人
		dailyVehicleBillModel.setCreatEmpName(dailyVehiclebill.getString("creator.name"));
		dailyVehicleBillModel.setCreatetime(dailyVehiclebill.getDate("createtime"));
		dailyVehicleBillModel.setTo(dailyVehiclebill.getString("to"));// 结束地点
		dailyVehicleBillModel.setFrom(dailyVehiclebill.getString("from"));// 开始地点
		dailyVehicleBillModel.setStartdate(dailyVehiclebill.getDate("startdate"));// 开始时间
		dailyVehicleBillModel.setEnddate(dailyVehiclebill.getDate("enddate"));// 结束时间
		// vehiclenumber is read as an int, while the other numeric references are read as longs.
		dailyVehicleBillModel.setVehiclenumber(dailyVehiclebill.getInt("vehiclenumber"));// 可乘人数
		dailyVehicleBillModel.setVehiclecity(dailyVehiclebill.getLong("vehiclecity.id"));// 用车城市
		dailyVehicleBillModel.setVehiclecityName(dailyVehiclebill.getString("vehiclecity.name"));
		
		// Only the auditor number is tested: when it is non-null, the auditor name is copied as it
		// stands, even if it is empty.
		if(dailyVehiclebill.getString("auditor.number")!=null) {
			dailyVehicleBillModel.setAduitEmpNum(dailyVehiclebill.getString("auditor.number"));// 审核人
			dailyVehicleBillModel.setAduitEmpName(dailyVehiclebill.getString("auditor.name"));
		}
		else {
			// 无审核人时以申请人代替
			dailyVehicleBillModel.setAduitEmpNum(dailyVehiclebill.getString("applier.number"));
			dailyVehicleBillModel.setAduitEmpName(dailyVehiclebill.getString("applier.name"));
		}

		// Vehicle type is copied as a plain string; its position after the auditor branch has no
		// effect on the result.
		dailyVehicleBillModel.setVehicletype(dailyVehiclebill.getString("vehicletype"));
		return dailyVehicleBillModel;
	}

}
