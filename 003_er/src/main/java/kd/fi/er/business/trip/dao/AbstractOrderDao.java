/*
 * Builds or updates the record for one travel order inside a shared existing-data model, then
 * mirrors it into a combined order record. Existing orders are looked up by entity name and order
 * number; a new one is created empty and registered there. generateData copies the model's fields
 * and sets enumeration keys, the invoice flag, preserved amounts and currency. It then calls the
 * subclass hook and fills department, company and trip link from an application bill, a daily
 * vehicle bill or the booker. setExistDataModel must be called before generateData, because every
 * step reads that shared model.
 */
package kd.fi.er.business.trip.dao;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.ExistDataModel;
import kd.fi.er.business.trip.model.IDataModel;
import kd.fi.er.business.trip.model.OrderExistDataModel;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.ConvertUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripFieldSetValueUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.business.trip.util.order.TripGetOrderTripIdUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractOrderDao implements IDataHandleDao {

	private static final Log logger = LogFactory.getLog(AbstractOrderDao.class);

	/**
	 * Taken from the factory on the first generateData call, using that model's entity annotation,
	 * and reused by every later call on this instance.
	 */
	private IErDao erDao = null;

	/**
	 * Combined-order DAO for er_allorderbill, created on the first handleAllOrder call.
	 */
	private IErDao allOrderdao = null;

	/**
	 * Shared cache holding orders by entity name and order number, combined orders by order
	 * number, and application bills by OA bill number; protected so subclasses can read it.
	 */
	protected OrderExistDataModel existData;

	@Override
	public void setExistDataModel(ExistDataModel existData) {
		// The cast throws ClassCastException for any model that is not an OrderExistDataModel.
		this.existData = (OrderExistDataModel) existData;
	}

	@Override
	public void generateData(IDataModel dataModel) throws TripException {
		// A null model is ignored: nothing is created or registered.
		if (dataModel == null) {
			return;
		}
		AbstractOrderModel orderModel = (AbstractOrderModel) dataModel;
		Class<?> orderModelClass = orderModel.getClass();

		// The model class must carry KDTripEntity; its name selects both the DAO and the bucket in
		// the order mapping, and a missing annotation makes entityName.name() throw
		// NullPointerException.
		KDTripEntity entityName = orderModelClass.getAnnotation(KDTripEntity.class);
		String orderNum = orderModel.getOrderNum();
		if (erDao == null) {
			erDao = ErDaoFactory.getInstance(entityName.name());
		}

		Map<String, DynamicObject> existOrderMapping = existData.getOrderMapping().get(entityName.name());
		DynamicObject orderDynamic = null;
		/**
		 * 原订单金额、服务费金额、退订金额
		 */
		BigDecimal totalamount = BigDecimal.ZERO;
		BigDecimal servicefee = BigDecimal.ZERO;
		BigDecimal dealamount = BigDecimal.ZERO;
		// For a known order, the stored amounts are captured so they can be restored further down.
		// Entity types without servicefee or dealamount leave those at zero.
		if (existOrderMapping != null) {
			orderDynamic = existOrderMapping.get(orderNum);
			if (null != orderDynamic) {
				orderModel.setExistOrder(Boolean.TRUE);
				totalamount = orderDynamic.getBigDecimal("totalamount");
				if (orderDynamic.containsProperty("servicefee")) {
					servicefee = orderDynamic.getBigDecimal("servicefee");
				}
				if (orderDynamic.containsProperty("dealamount")) {
					dealamount = orderDynamic.getBigDecimal("dealamount");
				}
			}

		} else { // 首次不存在单据
			// Registering the new bucket lets later orders of the same entity in this batch find
			// the records this call creates.
			existOrderMapping = new HashMap<>();
			existData.getOrderMapping().put(entityName.name(), existOrderMapping);
		}
		Date now = new Date();
		String userId = RequestContext.get().getUserId();
		// Creator and create time are set only for new records. Registering the record at once
		// means a repeated order number later in the batch updates this object instead of making a
		// second one.
		if (orderDynamic == null) {
			orderDynamic = erDao.getEmptyDynamicObject();
			orderModel.setCreator(userId);
			orderModel.setCreateTime(now);
			existOrderMapping.put(orderNum, orderDynamic);

			orderDynamic.set("reimbursestatus", "A");
		} else {
			// An existing record keeps its reimburse status unless that status is blank.
			if (StringUtils.isBlank(orderDynamic.getString("reimbursestatus"))) {
				orderDynamic.set("reimbursestatus", "A");
			}
		}
		orderModel.setModifier(userId);
		orderModel.setModifyTime(now);

		// The explicit sets below run after this copy, so their values replace whatever it wrote
		// to the same properties.
		TripFieldSetValueUtil.getInstance().HandleAllClassField(orderDynamic, orderModel, orderModelClass);

		logger.info("商旅集成，订单费用承担部门2：{}", orderDynamic.getString("expcommitdepnum"));

		// Each key is written only when present, so a null enumeration leaves the copied or stored
		// value in place.
		if (null != orderModel.getOrderNatrue()) {
			orderDynamic.set("isbusiness", orderModel.getOrderNatrue().getKey());
		}
		if (null != orderModel.getProductType()) {
			orderDynamic.set("producttype", orderModel.getProductType().getKey());
		}
		if (null != orderModel.getOperationType() && null != orderModel.getOperationType().getKey()) {
			orderDynamic.set("operationtype", orderModel.getOperationType().getKey());
		}
		if (null != orderModel.getOrderType() && null != orderModel.getOrderType().getKey()) {
			orderDynamic.set("ordertype", orderModel.getOrderType().getKey());
		}
		logger.info("商旅集成，订单费用承担部门3：{}", orderDynamic.getString("expcommitdepnum"));
		// Invoice settings are chosen by supplier and operation type. Boolean.valueOf yields false
		// for a missing or non-"true" entry.
		Map<String, String> invoiceSetMap = TripCommonUtil.getInvoiceInfoByOperation(orderModel.getServer(),
				orderModel.getOperationType().getKey());

		orderDynamic.set("isdeductible", Boolean.valueOf(invoiceSetMap.get("isdeductible")));

		// 是否索取发票
		String producttype_value = orderDynamic.getString("producttype");
		// Other product types leave needbilling as copied or stored.
		if ("1".equals(producttype_value)) { // 国内机票默认索取
			orderDynamic.set("needbilling", true);
		} else if ("2".equals(producttype_value)) { // 国际机票默认不索取
			orderDynamic.set("needbilling", false);
		}

		/*
		 * 已有订单金额不为零而本次订单金额为初始值时，保留原有金额
		 */
		if (BigDecimal.ZERO.compareTo(totalamount) != 0
				&& orderModel.getTotalAmount().compareTo(ConvertUtil.getOrderAmountInit()) == 0) {
			// Example: stored total 500 and an incoming total equal to the init amount gives 500
			// back, along with the stored service fee and deal amount. A stored total of 0 keeps
			// the incoming values; compareTo ignores scale, so 0.00 counts as zero.
			orderDynamic.set("totalamount", totalamount);
			if (orderDynamic.containsProperty("servicefee")) {
				orderDynamic.set("servicefee", servicefee);
			}
			if (orderDynamic.containsProperty("dealamount")) {
				orderDynamic.set("dealamount", dealamount);
			}
		}

		// Currency is always overwritten with the CNY currency id.
		handleOrderCurrency(orderDynamic);

		// The hook runs before department resolution and the combined-order copy, so anything it
		// sets is carried into the combined record.
		handleIndividrualData(orderModel, orderDynamic);

		handleReqbillRelectedField(orderDynamic, orderModel, entityName);

		// 处理综合订单
		handleAllOrder(orderDynamic, orderModel, orderNum);
	}

	protected abstract void handleIndividrualData(AbstractOrderModel orderModel, DynamicObject orderDynamic);

	/**
	 * Resolution order: a matching application bill sets department and trip id. A vehicle order
	 * next tries its daily vehicle bill. Otherwise the configuration either rejects the order or
	 * falls back to the booker.
	 */
	private void handleReqbillRelectedField(DynamicObject orderDynamic, AbstractOrderModel orderModel,
			KDTripEntity entityName) throws TripException {
		String oabillnum = orderModel.getOaBillNum();
		DynamicObject reqObject = existData.getReqbillMapping().get(oabillnum);
		if (reqObject != null) {
			firstSetDept(orderDynamic, orderModel, reqObject);
			Object tripPK = TripGetOrderTripIdUtil.getOrderTripId(entityName.name(), orderDynamic,
					reqObject.getDynamicObjectCollection("tripentry"));
			orderDynamic.set("tripid", tripPK);
			return;
		}
		DynamicObject vehicleObject = null;
		if (entityName.name().equals("er_vehiclebill")) {
			// The daily vehicle bill is found by billno equal to the OA bill number, loading only
			// the fields firstSetDept reads.
			vehicleObject = BusinessDataServiceHelper.loadSingle("er_dailyvehiclebill",
					"id,org, company, costcompany, costdept,vehicletype",
					new QFilter[] { new QFilter("billno", "=", oabillnum) });
			if (vehicleObject != null) {
				firstSetDept(orderDynamic, orderModel, vehicleObject);
				return;
			}
		}

		// Here vehicleObject is null, so the exception applies only to non-vehicle entities; a
		// vehicle order without a daily vehicle bill goes to the booker branch even when the
		// setting is on.
		if (TripSyncConfigUtil.getBoolean("trip_sync_orderbill_isverify_mustinput")
				&& (vehicleObject != null || !entityName.name().equals("er_vehiclebill"))) {
			if (TripSyncConfigUtil.getBoolean("trip_sync_orderbill_isverify_mustinput")) {
				throw new TripException(
						String.format("%1$s%2$s", ResManager.loadKDString("没有匹配的出差申请单：", "AbstractOrderDao_0",
								"fi-er-business", new Object[] {}), oabillnum));
			}
		} else {
			// Without a booker, department and company stay as copied and tripid is left unset.
			if (orderDynamic.get("sourcebookedid") == null) {
				logger.info("商旅集成,订单没有出差申请单时,预订人为空.");
				return;
			}
			firstSetDept(orderDynamic, orderModel, null);
		}
	}

	/**
	 * Non-null expense department and company from the model are written first. A source bill then
	 * supplies booked department and company and fills expense fields only when still empty. With
	 * a null source, everything is derived from the booker's user department.
	 */
	private void firstSetDept(DynamicObject orderDynamic, AbstractOrderModel orderModel, DynamicObject dynamicObject) {
		if (orderModel.getExpcommitdepnum() != null) {
			orderDynamic.set("expcommitdepnum", orderModel.getExpcommitdepnum());
		}
		if (orderModel.getExpcommitcomnum() != null) {
			orderDynamic.set("expcommitcomnum", orderModel.getExpcommitcomnum());
		}
		DynamicProperty bookerProp;
		if (null != dynamicObject) { // 根据申请单带出
			orderDynamic.set("bookeddept", dynamicObject.getDynamicObject("org"));
			orderDynamic.set("company", dynamicObject.getDynamicObject("company"));
			// bookedcompany is written only on entity types that define it.
			if (orderDynamic.getDynamicObjectType().getProperties().containsKey("bookedcompany")) {
				orderDynamic.set("bookedcompany", dynamicObject.getDynamicObject("company"));
			}

			if (orderDynamic.get("expcommitcomnum") == null && null != dynamicObject) {
				orderDynamic.set("expcommitcomnum", dynamicObject.get("costcompany"));
			}
			if (orderDynamic.get("expcommitdepnum") == null && null != dynamicObject) {
				orderDynamic.set("expcommitdepnum", dynamicObject.get("costdept"));
			}
		} else {
			// 根据预定人取组织
			Long bookerId = null;

			// The booker may be stored as a base-data reference or as a plain id; a Long held in a
			// base-data property is read directly, otherwise the primary key is taken from the
			// loaded object.
			bookerProp = orderDynamic.getDynamicObjectType().getProperty("sourcebookedid");
            if (bookerProp instanceof BasedataProp) {
                if (orderDynamic.get("sourcebookedid") instanceof Long) {
                    bookerId = orderDynamic.getLong("sourcebookedid");
                } else {
                    bookerId = ErCommonUtils.getPk(orderDynamic.getDynamicObject("sourcebookedid"));
                }
            } else {
                bookerId = orderDynamic.getLong("sourcebookedid");
            }
            logger.info("商旅集成，订单费用承担公司 IS_MUST_SIGN sourcebookedid：{}", bookerId);

			DynamicObject dept = getDept(bookerId);

			logger.info("商旅集成，订单费用承担部门 IS_MUST_SIGN dept：{}", dept);
			// When the booker has no department, booked department, company and expense fields are
			// all left unset.
			if (null == dept) {
				logger.info("商旅集成，订单费用承担部门为空");
				return;
			}
			orderDynamic.set("bookeddept", dept);
			Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(dept.getPkValue());

			if (null != companyfromOrg) {
				orderDynamic.set("company", companyfromOrg.get("id"));
				if (orderDynamic.getDynamicObjectType().getProperties().containsKey("bookedcompany")) {
					orderDynamic.set("bookedcompany", companyfromOrg.get("id"));

				}
			}

			if (orderDynamic.get("expcommitdepnum") == null) {
				orderDynamic.set("expcommitdepnum", dept.getPkValue());
			}
			if (orderDynamic.get("expcommitcomnum") == null) {
				// The expense company falls back to the accounting organization derived from the
				// booker's department.
				Long accountId = CoreBaseBillServiceHelper.getAccountOrgId((Long) dept.getPkValue(), true);
				orderDynamic.set("expcommitcomnum", accountId);
			}
		}
	}

	private void handleOrderCurrency(DynamicObject orderDynamic) {
		DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache("bd_currency", "id, number",
				new QFilter("number", "=", "CNY").toArray());
		// When the currency lookup returns nothing, id 1 is used.
		Long currencyId = (currency == null) ? Long.valueOf(1L) : (Long) currency.getPkValue();
		orderDynamic.set("currency", currencyId);
	}

	/**
	 * The combined record is keyed only by order number, shared across entity types, so orders of
	 * different entities with the same number share one combined record.
	 */
	private void handleAllOrder(DynamicObject orderDynamic, AbstractOrderModel orderModel, String orderNum) {
		if (allOrderdao == null) {
			allOrderdao = ErDaoFactory.getInstance("er_allorderbill");
		}

		DynamicObject allOrderDynamic = existData.getAllOrderMapping().get(orderNum);
		if (allOrderDynamic == null) {
			allOrderDynamic = allOrderdao.getEmptyDynamicObject();
			existData.getAllOrderMapping().put(orderNum, allOrderDynamic);
		}

		DynamicObjectType dynamicObjectType = orderDynamic.getDynamicObjectType();
		String tableName = dynamicObjectType.getAlias();
		Long orderId = (Long) orderDynamic.getPkValue();
		// An unsaved order gets an id generated from its table alias now, so the combined record
		// can point to it and the order keeps that id when saved.
		if (orderId == null || orderId.longValue() == 0L) {
			Long id = DBServiceHelper.genLongIds(tableName, 1)[0];
			orderDynamic.set("id", id);
			orderId = id;
		}
		String formID = dynamicObjectType.getName();
		DataEntityPropertyCollection orderProperties = dynamicObjectType.getProperties();

		DataEntityPropertyCollection allOrderProperties = allOrderDynamic.getDynamicObjectType().getProperties();
		// Only properties present on both types are copied, id excluded. For example, a
		// totalamount on both is copied, while combined-only properties stay untouched.
		for (IDataEntityProperty orderProperty : allOrderProperties) {
			String orderPropName = orderProperty.getName();
			if (!"id".equals(orderPropName)) {
				if (orderProperties.get(orderPropName) != null) {
					allOrderDynamic.set(orderPropName, orderDynamic.get(orderPropName));
				}
			}
		}
		allOrderDynamic.set("orderformid", formID);
		allOrderDynamic.set("orderid", orderId);

		String oabillnum = orderModel.getOaBillNum();
		DynamicObject reqObject = existData.getReqbillMapping().get(oabillnum);
		// Without an application bill, the department comes from the booker only when the
		// must-match setting is off; with it on, dept is left unchanged.
		if (reqObject != null) {
			allOrderDynamic.set("dept", reqObject.get("org"));
		} else if (!TripSyncConfigUtil.getBoolean("trip_sync_orderbill_isverify_mustinput")
				&& reqObject == null) {
			DynamicObject dept = getDept(ErCommonUtils.getPk(orderDynamic.get("sourcebookedid")));
			allOrderDynamic.set("dept", dept);
		}
	}

	/**
	 * Returns the "org" entry of the user's data, or null when the user map is null or empty.
	 */
	protected DynamicObject getDept(Long travelUserPkValue) {
		Map<String, Object> userMap = CommonServiceHelper.getUserMap(travelUserPkValue);
		if (userMap != null && userMap.size() > 0) {
			DynamicObject dept = (DynamicObject) userMap.get("org");
			return dept;
		}
		return null;
	}

    /**
     * For subclasses: when no application bill matches the order's oabillnum, empty expense
     * department and company are filled from the travel user's department and its accounting
     * organization. travelUser must be non-null.
     */
    protected void handleAccountOrg(DynamicObject travelUser, DynamicObject orderDynamic) {
        String oabillnum = orderDynamic.getString("oabillnum");
        DynamicObject reqObject = existData.getReqbillMapping().get(oabillnum);

        DynamicObject dept = getDept((Long) travelUser.getPkValue());
        logger.info("商旅集成费用承担部门 handleAccountOrg：{}", orderDynamic.get("expcommitdepnum"));
        logger.info("商旅集成费用承担公司 handleAccountOrg：{}", orderDynamic.get("expcommitcomnum"));

        if (reqObject == null && orderDynamic.get("expcommitdepnum") == null && dept != null) {
            logger.info("商旅集成，没有出差申请单，且费用承担部门为空，则优先取乘机人所在部门 {}", orderDynamic.get("expcommitdepnum"));
            orderDynamic.set("expcommitdepnum", dept.getPkValue());
        }

        if (reqObject == null && orderDynamic.get("expcommitcomnum") == null && dept != null) {
            Long accountId = CoreBaseBillServiceHelper.getAccountOrgId((Long) dept.getPkValue(), true);
            logger.info("商旅集成，没有出差申请单，且费用承担公司为空，则优先取乘机人所在部门核算主体 {}", orderDynamic.get("expcommitcomnum"));
            orderDynamic.set("expcommitcomnum", accountId);
        }

    }

}
