/*
 * Combines one statement header with its detail rows and, once they are generated, reconciles each
 * statement row against the matching travel order. Callers run addExistDataFilter first. It copies
 * the operation type, the form id and sometimes the settlement company from the first detail row
 * into the header, then registers the header and the rows with a shared
 * CheckingBillExistDataModel. After that object's maps are loaded, generateData builds the header
 * and stamps each row with the header bill number. It then builds the rows and runs
 * autoBalanceAccount, which edits the loaded DynamicObjects in place and sets the header record's
 * result. validate collects messages from the header and every row without stopping at the first
 * failure.
 */
package kd.fi.er.business.trip.model;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.service.validate.Validate;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.business.trip.util.TripVerifyComparator;

import org.apache.commons.lang.StringUtils;

public class CheckingBillModel implements IDataModel {

	private static final Log logger = LogFactory.getLog(CheckingBillModel.class);

	private CheckingBillHeaderModel checkingBillHeaderModel;

	private List<AbstractCheckingBillDetailModel> checkingBillDetailModels;

	/**
	 * Assigned only in addExistDataFilter. autoBalanceAccount reads its maps, so generateData
	 * fails with a NullPointerException if that call was skipped.
	 */
	private CheckingBillExistDataModel existData;

	/**
	 * 核对字段
	 */
	private static final String[][] compareProps = {{"ordernum"},{"totalamount"},{"server"},{"operationtype"}};

	/**
	 * Shared by all instances; a compare result of 0 is treated as a full match between a
	 * statement record and its order.
	 */
	private static final TripVerifyComparator verifyComparator = new TripVerifyComparator(compareProps);

	public CheckingBillHeaderModel getCheckingBillHeaderModel() {
		return checkingBillHeaderModel;
	}

	public void setCheckingBillHeaderModel(CheckingBillHeaderModel checkingBillHeaderModel) {
		this.checkingBillHeaderModel = checkingBillHeaderModel;
	}

	public List<AbstractCheckingBillDetailModel> getCheckingBillDetailModels() {
		return checkingBillDetailModels;
	}

	public void setCheckingBillDetailModels(List<AbstractCheckingBillDetailModel> checkingBillDetailModels) {
		this.checkingBillDetailModels = checkingBillDetailModels;
	}

    /**
     * setHeaderValue runs before the header registers itself, so the header's formId is already
     * set when it is added to checkingbillType.
     */
    @Override
    public void addExistDataFilter(ExistDataModel existData) {
		this.setHeaderValue();
		this.existData = (CheckingBillExistDataModel) existData;
        this.checkingBillHeaderModel.addExistDataFilter(existData);
        for(AbstractCheckingBillDetailModel model : this.checkingBillDetailModels) {
            model.addExistDataFilter(existData);
        }
    }

    /**
     * 设置对账单服务类型
     */
	private void setHeaderValue() {
		// Only the first detail row is consulted, so a statement that mixes rows from different
		// forms takes the form and operation type of whichever row comes first. With no rows, the
		// header keeps its existing values.
		if(this.checkingBillHeaderModel != null && this.checkingBillDetailModels != null && this.checkingBillDetailModels.size()>0) {
			AbstractCheckingBillDetailModel model = this.checkingBillDetailModels.get(0);
			this.checkingBillHeaderModel.setOperationType(model.getOperationType());
			KDTripEntity entity = model.getClass().getAnnotation(KDTripEntity.class);
			this.checkingBillHeaderModel.setFormId(entity.name());
			// The supplier name comparison ignores case.
			if(Supplier.CHAILVYIHAO.name().equalsIgnoreCase(model.getServer())){
				checkingBillHeaderModel.setSettlemain(model.getSettlemain());
			}

		}
	}

	/**
	 * The header is generated first. Each row then receives the header bill number as its
	 * checkingbillnum before its own generation, and reconciliation runs only after all rows
	 * exist.
	 */
	@Override
	public void generateData() throws TripException {
		this.checkingBillHeaderModel.generateData();
		for (AbstractCheckingBillDetailModel model : this.checkingBillDetailModels) {
			model.setCheckingbillnum(checkingBillHeaderModel.getBillNo());
			model.generateData();
		}

		this.autoBalanceAccount();
	}

	/**
	 * 自动对账
	 */
	private void autoBalanceAccount() {
		// Walks every loaded statement row, keyed by order number. It marks that row, its
		// statement detail and the matching order as reconciled or not, then writes "1" or "2"
		// into the header record's result.
		Map<String, DynamicObject> allCheckingbills = this.existData.allCheckingBillDynamicMapping;
		Map<String, DynamicObject> allOrders = this.existData.allOrderBillMapping;
        // Holds "0" once any row fails to match or has no order, so its size is always 0 or 1.
        Set<String> flag = new HashSet<>();
		logger.info("autoBalanceAccount start");
        logger.info(String.format("allCheckingbills.size:%s;allOrders.size:%s", allCheckingbills.size(), allOrders.size()));

		//用于标记是否需要冲销承担公司费用
		AtomicBoolean isReverseCost = new AtomicBoolean(true);
		Set<String> serverSet = new HashSet<>();
		serverSet.add(checkingBillHeaderModel.getServer());
		// The reversal flag is an AtomicBoolean because the lambdas below cannot assign a local
		// variable.
		Map<Object, DynamicObject> setCostMap = TripCommonUtil.getTripServiceInfoDOMap(serverSet);

		// A service record whose setcostorg is "1" turns cost reversal off; any other value leaves
		// the initial true. For a matched row, the writeback setting later overwrites this when it
		// is 0, 1 or 2, so the service value survives only for other configured values.
		setCostMap.forEach((id,dynamicObject) ->{
			String param = dynamicObject.getString("setcostorg");
			if(param != null && StringUtils.isNotBlank(param) && "1".equalsIgnoreCase(param)){
				isReverseCost.set(false);
			}

		});

		// A return inside this lambda only skips to the next entry, acting like continue.
		allCheckingbills.forEach((ordernum, allCheckingbill) -> {

			DynamicObject checkingDetail = this.existData.checkingbillDetailMapping.get(ordernum);//er_checkingbill明细
			// Rows with no statement detail, or whose billstatus is C in any case, are left
			// untouched and do not affect the result.
			if (checkingDetail != null && !"C".equalsIgnoreCase(checkingDetail.getString("billstatus"))) {
                // A blank balance status is defaulted to "2" first, so rows that are skipped
                // further down still end up with a value.
                if(null == checkingDetail.get("isbalance") || "".equals(checkingDetail.getString("isbalance"))){
                    checkingDetail.set("isbalance","2");
                }
                if(null == allCheckingbill.get("isbalance") || "".equals(allCheckingbill.getString("isbalance"))){
                    allCheckingbill.set("isbalance","2");
                }

				DynamicObject allOrder = allOrders.get(ordernum);//差旅订单主表
                // A row with no matching order counts as a failure and is not compared.
                if (allOrder == null) {
                    checkingDetail.set("isreconciliation",false);
                    checkingDetail.set("isbalance","2");
					allCheckingbill.set("isreconciliation",false);
					allCheckingbill.set("isbalance","2");
                    flag.add("0");
                    return;
                }
                // Both records are linked to the order's primary key before the skip checks, so
                // skipped rows are still linked.
                checkingDetail.set("allorderbase_id",allOrder.getPkValue());
                allCheckingbill.set("allorderbase_id",allOrder.getPkValue());

				DynamicObjectType dynamicObjectType = checkingDetail.getDynamicObjectType();
                String formID = dynamicObjectType.getName();
                // Plane rows with producttype 2 are skipped without comparison and are not marked
                // as failures.
                if("er_planecheckingbill".equalsIgnoreCase(formID)
                        && "2".equalsIgnoreCase(checkingDetail.getString("producttype"))) {
                    return;
                }
                // Vehicle, hotel and train rows are skipped only when both producttype and
                // servicefeepaytype are 2; either one alone still goes through comparison.
                if(("er_vehiclecheckingbill".equalsIgnoreCase(formID)
                        || "er_hotelcheckingbill".equalsIgnoreCase(formID)
                        || "er_traincheckingbill".equalsIgnoreCase(formID))
                        && "2".equalsIgnoreCase(checkingDetail.getString("producttype"))
                        && "2".equalsIgnoreCase(checkingDetail.getString("servicefeepaytype"))) {
                    return;
                }
				DynamicObject orderDetail = this.existData.orderDetailMapping.get(ordernum);//差旅订单明细

				// Spaces are removed from the order's server in place, so an order value "A B"
				// compares equal to a statement value "AB". The statement side is not stripped.
				allOrder.set("server",allOrder.getString("server") == null ? null : allOrder.getString("server").replace(" ",""));
				if (verifyComparator.compare(allCheckingbill, allOrder) == 0) {//核对一致进行如下操作
					checkingDetail.set("isreconciliation",true);
					checkingDetail.set("isbalance","1");

					// This setting is read for each matched row, with a default of 1. A value of 0
					// turns reversal off, and the nested check below also blocks writeback, so
					// nothing is copied in either direction. A value of 1 or 2 forces reversal on,
					// so the statement takes the order's company and department.
					int orgwritebackorder = TripSyncConfigUtil.getIntValue("trip_org_writeback_order", 1);
					//默认1和2可以进行冲销操作
					//为0不进行冲销操作
					if(orgwritebackorder == 0){
						isReverseCost.set(false);
					}
					if(orgwritebackorder == 1 || orgwritebackorder == 2){
						isReverseCost.set(true);
					}

					if (isReverseCost.get()) {//对账单取差旅订单的费用承担组织
						checkingDetail.set("settlemain", allOrder.get("expcommitcomnum"));
						checkingDetail.set("settledept", allOrder.get("expcommitdepnum"));
					} else {//对账单的承担组织写回差旅单据
						// Reached only when the writeback setting is outside 0 to 2 and a service
						// record turned reversal off. Non-null statement values then overwrite
						// both the order detail and the order header.
						if(orgwritebackorder != 0){//按照设定，是否需要更新费用承担组织
							if (checkingDetail.get("settlemain") != null) {
								orderDetail.set("expcommitcomnum", checkingDetail.get("settlemain"));
								allOrder.set("expcommitcomnum", checkingDetail.get("settlemain"));
							}
							if (checkingDetail.get("settledept") != null) {
								orderDetail.set("expcommitdepnum", checkingDetail.get("settledept"));
								allOrder.set("expcommitdepnum", checkingDetail.get("settledept"));
							}
						}
					}
					allCheckingbill.set("isreconciliation",true);
					allCheckingbill.set("isbalance","1");

					allOrder.set("isreconciliation",true);
					orderDetail.set("isreconciliation",true);
				} else {
					// A mismatch marks the statement row, statement detail, order and order detail
					// as unreconciled, with balance status "2" on the statement side.
					checkingDetail.set("isreconciliation",false);
					checkingDetail.set("isbalance","2");
					allCheckingbill.set("isreconciliation",false);
					allCheckingbill.set("isbalance","2");
					orderDetail.set("isreconciliation",false);
					allOrder.set("isreconciliation",false);
                    flag.add("0");
				}
			}
		});
		// The header record is looked up by bill number in existData.checkingbill. An empty set
		// gives result "1", including when every row was skipped or there were no rows.
		if(flag.size()>0) {
			this.existData.checkingbill.get(
					this.checkingBillHeaderModel.getBillNo()).set("result","2");
		}else{
			this.existData.checkingbill.get(
					this.checkingBillHeaderModel.getBillNo()).set("result","1");
		}
        logger.info("autoBalanceAccount end");
	}

	/**
	 * Without a header, validation fails at once with a localized message. Otherwise the header
	 * and every row are validated and each failing message is appended. A null row list is treated
	 * as no rows.
	 */
	@Override
	public Validate validate() {
		Validate result = new Validate();
		Validate headVaildate = null;
		if(this.checkingBillHeaderModel != null) {
			headVaildate = this.checkingBillHeaderModel.validate();
			if(!headVaildate.result.success) {
				result.result.success = false;
				result.result.message.append(headVaildate.result.message);
			}
		}else{
			result.result.success = false;
			result.result.message.append(ResManager.loadKDString("对账单头不存在，请确认 |",
					"CheckingBillModel_0", "fi-er-business"));
			return result;
		}

		if(this.checkingBillDetailModels != null){
			for(AbstractCheckingBillDetailModel model : this.checkingBillDetailModels) {
				Validate detail = model.validate();
				if(!detail.result.success) {
					result.result.success = false;
					result.result.message.append(detail.result.message);
				}
			}
		}
		return result;
	}

}
