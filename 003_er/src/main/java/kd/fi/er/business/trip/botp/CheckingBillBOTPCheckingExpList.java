/*
 * Conversion plugin that pushes trip checking bills into an expense-list bill. Before rows are
 * built, it blocks the push when any selected bill is already marked as pushed. It then asks for
 * the source fields that afterCreateLink reads through the field property map. Finally it fills
 * each target bill's total, period, cost department, cost company and the list of users in charge
 * of that department.
 */
package kd.fi.er.business.trip.botp;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.TrialOrgServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * <p>出差-行程核销单下推费用明细表单云端插件</p>
 */
public class CheckingBillBOTPCheckingExpList extends AbstractConvertPlugIn {
	private static Log logger = LogFactory.getLog(CheckingBillBOTPCheckingExpList.class);

	/**
	 * Checks every selected bill with one query, so a single bill whose pushcheckingexplist is not
	 * "0" makes the extra billstatus '-1' condition apply to the whole selection, not only to that
	 * bill.
	 */
	@Override
	public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
		super.beforeBuildRowCondition(e);
		List<ListSelectedRow> selectedRows = e.getSelectedRows();
		List<Object> pkLists = selectedRows.stream().map(v -> v.getPrimaryKeyValue()).collect(Collectors.toList());
		String selectProperties = "id";
		//去除已经做过费用明细下推的行程核销单
		QFilter filter = new QFilter("pushcheckingexplist", "!=", "0");
		filter.and("id", "in", pkLists);
		DynamicObjectCollection sourceBills = QueryServiceHelper.query(this.getSrcMainType().getName(), selectProperties,
				new QFilter[]{filter});
		if (sourceBills != null && sourceBills.size() > 0) {
			e.setCustFilterDesc(ResManager.loadKDString("无", "CheckingBillBOTPCheckingExpList", "fi-er-formplugin", new Object[0]));
			e.setCustFilterExpression(" billstatus = '-1' ");
			QFilter qFilter = new QFilter("billstatus", "=", "-1");
			e.getCustQFilters().add(qFilter);
		}
	}

	/**
	 * These fields are not mapped by the rule itself. Without them, propMap.get in afterCreateLink
	 * would have no property for period, settledept or settlemain.
	 */
	@Override
	public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
		super.afterBuildQueryParemeter(e);
		e.addSrcField("period");
		e.addSrcField("totalamount");
		e.addSrcField("settledept");
		e.addSrcField("settlemain");
	}

	@Override
	public void afterCreateLink(AfterCreateLinkEventArgs e) {
		super.afterCreateLink(e);
		BillEntityType targetEntityType = this.getTgtMainType();
		String targetEntityNumber = targetEntityType.getName();
		ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
		Map<String, DynamicProperty> propMap = e.getFldProperties();
		for (ExtendedDataEntity billDataEntity : billDataEntitys) {
			DynamicObject targetBill = billDataEntity.getDataEntity();
			// Each target bill may merge several source rows. Period, department and company are
			// taken from the first one only.
			List<DynamicObject> srcRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");

			//计算合计金额
			DynamicObjectCollection entryentitys = targetBill.getDynamicObjectCollection("entryentity");
			BigDecimal checkingtotalamount = BigDecimal.ZERO;
			if(null!=entryentitys && entryentitys.size()>0){
				for (DynamicObject entryentity : entryentitys) {
					// The total is the sum of the mapped entry amounts: entries of 100.00 and
					// 50.50 give 150.50. With no entries, the total stays zero and the period is
					// not set.
					checkingtotalamount = checkingtotalamount.add(entryentity.getBigDecimal("totalamount"));
				}

				//转换期间
				String period = propMap.get("period").getValue(srcRows.get(0)).toString().replace(".","-");
				targetBill.set("period",TripCommonUtil.convertToDate(period));
			}
			targetBill.set("checkingtotalamount",checkingtotalamount);

			Long deptId = (Long) propMap.get("settledept").getValue(srcRows.get(0));
			Long companyId = (Long) propMap.get("settlemain").getValue(srcRows.get(0));
			targetBill.set("costdept_id",deptId);
			targetBill.set("costcompany_id",companyId);
			// The trial-control flag is looked up for the target form and the cost department, and
			// is stored as "1" or "0" in needsend.
			Boolean trial = TrialOrgServiceHelper.getTrialControl(targetEntityNumber,deptId);
			targetBill.set("needsend",trial ? "1" : "0");
			targetBill.set("msgcount", "0");

			// Selects users whose department entry matches the cost department and who are flagged
			// as in charge of it.
			QFilter qA = new QFilter("entryentity.dpt","=",deptId);
			QFilter qB = new QFilter("entryentity.isincharge","=","1");

			QFilter[] qFilters = new QFilter[]{qA,qB};
			Map<Object, DynamicObject> users = BusinessDataServiceHelper.loadFromCache("bos_user", "id",qFilters);

			DynamicObjectCollection userColl = targetBill.getDynamicObjectCollection("user");

			// The user collection is emptied first, so the result holds only the users found by
			// this query and never keeps mapped or earlier values.
			if(userColl.size()>0){
				userColl.clear();
			}

			if (null != users && !users.isEmpty()){
				for (DynamicObject value : users.values()) {
					DynamicObject userTravler = userColl .addNew();
					userTravler.set("fbasedataid_id", value.get("id"));
				}
			}

		}
	}
}
