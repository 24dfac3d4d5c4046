/*
 * Keeps the trip reimbursement type stored on trip request bills in line with each bill's company
 * parameter, and picks the downstream reimbursement form for a selection of those bills. The
 * setter loads full bills, compares each stored type with its company's parameter and saves only
 * the bills that differ. The other two methods run light queries that read only the company field.
 * A type of "grid" selects the grid forms; any other value, including an empty one, selects the
 * non-grid forms.
 */
package kd.fi.er.business.utils;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class TripReimburseTypeControlUtils {

	public static void setTripReqBillReimType(List<Long> reqBillBillIds) {
		if(!reqBillBillIds.isEmpty()) {
			String entityId = "er_tripreqbill";
			MainEntityType billEntityType = MetadataServiceHelper.getDataEntityType(entityId);
			DynamicObject[] selectedBills = BusinessDataServiceHelper.load(reqBillBillIds.toArray(), billEntityType);

			//判断该笔单据需不需要更新
			Map<Long, String> maps = Maps.newHashMapWithExpectedSize(selectedBills.length);
			for (DynamicObject bill : selectedBills) {
				maps.put((Long)bill.getPkValue(), SystemParamterUtil.getTripReimburseType( (Long)bill.getDynamicObject("company").getPkValue() ));
			}
			// StringUtils.equals treats two nulls as equal, so a bill with no stored type whose
			// company has no configured type is left unchanged.
			List<DynamicObject> needUpdateBills = Arrays.stream(selectedBills).filter(entry -> !StringUtils.equals(entry.getString("tripreimbursetype"), maps.get(entry.getPkValue()))).collect(Collectors.toList());
			if(!needUpdateBills.isEmpty()){
				for(DynamicObject bill : needUpdateBills){
					bill.set("tripreimbursetype", maps.get(bill.getPkValue()));
				}
				
				// Only changed bills are written, so a call where every bill already matches
				// issues no save.
				BusinessDataWriter.save(billEntityType,needUpdateBills.toArray());
			}
		}

	}

	/**
	 * 判断，差旅申请单，只会出现同一个组织，或者同一标准
	 * @param selectedIds
	 */
	public static boolean companyIsSame(List<Long> selectedIds) {
		QFilter qFilter = new QFilter("id", "in", selectedIds);
		DynamicObjectCollection selectedBills = QueryServiceHelper.query("er_tripreqbill", "company", new QFilter[]{qFilter});

		// Collects distinct company keys; for example, three bills from companies 1, 1 and 2 give
		// a set of size 2.
		Set<Long> companyIdSet = selectedBills.stream().map(bill -> ErCommonUtils.getPk(bill.getLong("company"))).collect(Collectors.toSet());

		// Returns false only when all bills share one company. An empty selection gives an empty
		// set and returns true.
		if (companyIdSet == null || companyIdSet.size() == 1) {
			return false;
		}
		return true;
	}

	/**
	 * 根据所选的申请单，获取下游报销单类型
	 * @param selectedIds
	 * @return
	 */
	public static String getTripReqBillReimType(List<Long> selectedIds,boolean isMob) {
		QFilter qFilter = new QFilter("id", "in", selectedIds);
		DynamicObjectCollection selectedBills = QueryServiceHelper.query("er_tripreqbill", "company", new QFilter[]{qFilter});

		String type = "";
		if (selectedBills != null) {
			// With several bills, the current user's parameter decides, even when all of them
			// belong to the same company. A single bill uses its own company's parameter.
			if (selectedBills.size() > 1) {
				type = SystemParamterUtil.getTripReimburseTypeByCurrentUser();
			} else {
				Long companyId = selectedBills.get(0).getLong("company");
				type = SystemParamterUtil.getTripReimburseType(companyId);
			}
		}
		if(!isMob){
			if (StringUtils.equals(type, "grid")) {
				// 网格版
				return "er_tripreimbill_grid";
			} else {
				// 融合版
				return "er_tripreimbursebill";
			}
		}else {
			if (StringUtils.equals(type, "grid")) {
				return "er_tripreim_grid_mb";
			} else {
				return "er_tripreimbursebill_mob";
			}
		}
	}
}
