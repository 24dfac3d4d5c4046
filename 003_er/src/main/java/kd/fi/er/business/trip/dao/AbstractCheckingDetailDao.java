/*
 * Turns a supplier's settlement-statement detail model into a settlement-bill record keyed by
 * order number and mirrors it into a summary record on the "er_allcheckingbill" form.
 * setExistDataModel must run before generateData, because every lookup and every new record goes
 * through the shared CheckingBillExistDataModel maps. generateData creates or reuses the record
 * and stops early for approved bills. It then fills fields from the model, splits tax out of
 * amounts using the invoice settings, sets the currency and calls the subclass hook
 * handleIndividrualData. Finally it resolves org, company, settling department and settling entity
 * from a linked request bill, a linked vehicle bill or the booker, then copies the result into the
 * summary record.
 */
package kd.fi.er.business.trip.dao;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.invoice.Serviceitem;
import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.CheckingBillExistDataModel;
import kd.fi.er.business.trip.model.ExistDataModel;
import kd.fi.er.business.trip.model.IDataModel;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripFieldSetValueUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang.StringUtils;

/**
 * @Description: 商旅服务-结算单保存基类
 */
public abstract class AbstractCheckingDetailDao  implements IDataHandleDao{

    private static final Log logger = LogFactory.getLog(AbstractCheckingDetailDao.class);

    /**
     * Created on first use from the first model's KDTripEntity name and kept for every later call
     * on this instance.
     */
    private IErDao checingDetailDao = null;

    /**
     * DAO for the "er_allcheckingbill" summary form, created on first use in
     * handleAllCheckingBill.
     */
    private IErDao allCheckDao = null;

    /**
     * Shared state for one run: existing settlement records and summary records by order number,
     * order details, request bills by bill number, invoice settings and preallocated ids. Methods
     * here add entries to and remove entries from these maps.
     */
    protected CheckingBillExistDataModel existData;

    /**
     * Casts to CheckingBillExistDataModel, so any other ExistDataModel subtype throws
     * ClassCastException here.
     */
    @Override
    public void setExistDataModel(ExistDataModel existData) {
        this.existData = (CheckingBillExistDataModel) existData;
    }

    @Override
    public void generateData(IDataModel dataModel) throws TripException {
        AbstractCheckingBillDetailModel checkingBillModel = null;
        // Only AbstractCheckingBillDetailModel instances are processed; any other model ends in
        // the TripException at the final else.
        if(dataModel instanceof AbstractCheckingBillDetailModel) {
            checkingBillModel = (AbstractCheckingBillDetailModel) dataModel;

            // 获取DataModel Class和KDTripEntity
            Class<?> checkingModelClass = checkingBillModel.getClass();
            // The annotation's name serves both as the DAO factory key and as the value stored in
            // "formid".
            KDTripEntity entityName = checkingModelClass.getAnnotation(KDTripEntity.class);
            // 从model中获取值 参数组类型
            String orderNum = checkingBillModel.getOrderNum();

            if(checingDetailDao == null) {
                checingDetailDao = ErDaoFactory.getInstance(entityName.name());
            }

            // Reusing the record already mapped to this order number means a repeated push updates
            // the same bill instead of creating a second one.
            DynamicObject checkingDynamic = existData.checkingbillDetailMapping.get(orderNum);
            Date now = new Date();
            String userId = RequestContext.get().getUserId();
            if(checkingDynamic == null) {
                // A new record gets default creator, create time, bill status "A" and hasinvoice
                // "0". It is registered in the mapping at once, so later steps, including the
                // removal in handleReqbillRelectedField, work on this same entry.
                checkingDynamic = checingDetailDao.getEmptyDynamicObject();
                //设置基础字段的值
                checkingDynamic.set("creator", userId);
                checkingDynamic.set("createtime", now);
                checkingDynamic.set("billstatus", "A");
                checkingDynamic.set("hasinvoice", "0");
                existData.checkingbillDetailMapping.put(orderNum, checkingDynamic);
                //报销状态从订单同步过来
                DynamicObject orderDetail = existData.orderDetailMapping.get(orderNum);
                // The reimbursement status is copied from the order detail only when that detail
                // exists and its status is non-blank; otherwise it is "A".
                if(orderDetail==null || StringUtils.isBlank(orderDetail.getString("reimbursestatus"))){
                    checkingDynamic.set("reimbursestatus", "A");
                }else {
                    checkingDynamic.set("reimbursestatus", orderDetail.getString("reimbursestatus"));
                }
                // 下载链接字段赋值
                if(orderDetail != null) {
                    // Download links are copied only when the order detail's type defines those
                    // properties. The same copy runs for existing records, so links are refreshed
                    // on every receipt.
                    if(orderDetail.containsProperty("downloadlink")){
                        String downloadlink = orderDetail.getString("downloadlink");
                        checkingDynamic.set("downloadlink", downloadlink);
                    }
                    if(orderDetail.containsProperty("kddownloadlink")){
                        String downloadlink = orderDetail.getString("kddownloadlink");
                        checkingDynamic.set("kddownloadlink", downloadlink);
                    }
                }



            }else{
                // 下载链接字段赋值
                DynamicObject orderDetail = existData.orderDetailMapping.get(orderNum);
                if(orderDetail != null) {
                    if(orderDetail.containsProperty("downloadlink")){
                        String downloadlink = orderDetail.getString("downloadlink");
                        checkingDynamic.set("downloadlink", downloadlink);
                    }
                    if(orderDetail.containsProperty("kddownloadlink")){
                        String kddownloadlink = orderDetail.getString("kddownloadlink");
                        checkingDynamic.set("kddownloadlink", kddownloadlink);
                    }
                }
            }
            // An approved bill ("C", case-insensitive) returns before modifier stamping, field
            // mapping, tax, currency, org handling and the summary copy. Only an existing record
            // can reach this state, because new ones start at "A".
            if("C".equalsIgnoreCase(checkingDynamic.getString("billstatus"))) {
                logger.info("商旅集成,结算单保存,已审核的结算单,不再重新接收,结算单编号:"+checkingDynamic.getString("ordernum"));
                return;
            }
            checkingDynamic.set("modifier", userId);
            checkingDynamic.set("modifytime", now);

            // 从上往下依次配置类型的全部属性给动态属性赋值
            TripFieldSetValueUtil.getInstance().HandleAllClassField(checkingDynamic, checkingBillModel, checkingModelClass);

            checkingDynamic.set("producttype", checkingBillModel.getProductType().getKey());
            checkingDynamic.set("operationtype", checkingBillModel.getOperationType().getKey());
            checkingDynamic.set("ordertype", checkingBillModel.getOrderType().getKey());
            checkingDynamic.set("isbusiness", checkingBillModel.getOrderNatrue().getKey());
            checkingDynamic.set("formid", entityName.name());
            checkingDynamic.set("checkingbillnum", checkingBillModel.getCheckingbillnum());
            checkingDynamic.set("settlementamount", checkingBillModel.getTotalAmount());
            //默认期间设置为履约日期对应的期间
            checkingDynamic.set("period", new SimpleDateFormat("yyyy.MM").format(checkingBillModel.getHappendDate()));
            //进项税增值税用
            Map<String, String> invoiceSetMap = TripCommonUtil.getInvoiceInfoByOperation(checkingBillModel.getServer(), checkingBillModel.getOperationType().getKey());
            // The deductible flag starts from the invoice info for this server and operation type;
            // the price-and-tax-separated branch below overwrites it.
            checkingDynamic.set("isdeductible", Boolean.valueOf(invoiceSetMap.get("isdeductible")));
            logger.info("商旅集成,结算单保存,开票设置existData.invoiceSetting=="+this.existData.getInvoiceSetting());
            if (this.existData.getInvoiceSetting() != null && this.existData.getInvoiceSetting().size() > 0) {
                    // Settings are grouped by their "operationtype" value, and only the group
                    // matching this model's operation type is used. With no matching group, the
                    // computing branch is skipped.
                    Map<Object, List<Map<String,String>>> invoiceSetting = this.existData.getInvoiceSetting().stream()
                            .collect(Collectors.groupingBy(v -> v.get("operationtype")));
                    // The computing branch runs for any supplier other than CHAILVYIHAO, or for
                    // CHAILVYIHAO with ttrip_Price&Tax_Separated off. The else-if takes
                    // supplier-supplied figures and does not depend on this group existing.
                    List<Map<String, String>> invoiceSetByOperation = invoiceSetting.get(checkingBillModel.getOperationType().getKey());
                    //非查旅 或者 查旅但存价税分离的不走下面逻辑 直接价税分离保存
                    if (invoiceSetByOperation != null && (!Supplier.CHAILVYIHAO.name().equals(checkingBillModel.getServer()) ||
                            (Supplier.CHAILVYIHAO.name().equals(checkingBillModel.getServer()) && !TripSyncConfigUtil.getBoolean("ttrip_Price&Tax_Separated")))) {
                        for (Map<String, String> invoiceSet : invoiceSetByOperation) {
                            // A missing rate counts as "0", and any rate not above zero sets
                            // nothing. Rates are fractions here and are stored multiplied by 100.
                            BigDecimal deductrate = new BigDecimal(invoiceSet.getOrDefault("deductrate", "0"));
                            if(BigDecimal.ZERO.compareTo(deductrate)<0) {
                                Serviceitem serviceItem = Serviceitem.getItem(invoiceSet.get("serviceitem"));
                                if(Serviceitem.TICKET.equals(serviceItem) || Serviceitem.ITINERARY.equals(serviceItem)) {
                                    // 存入差额征税处理后的金额
                                    BigDecimal amount = getAmount(checkingDynamic);
                                    logger.info("商旅集成,结算单保存,AbstractCheckingDetailDao amount:"+amount);
                                    // For CHAILVYIHAO the order tax is not computed here, so the
                                    // rate decision below reads whatever orderamounttax the record
                                    // already holds.
                                    if (!Supplier.CHAILVYIHAO.name().equals(checkingBillModel.getServer())) {
                                        checkingDynamic.set("orderamounttax", amount.multiply(deductrate).divide(BigDecimal.ONE.add(deductrate),2, RoundingMode.HALF_UP));
                                    }
                                    //用车结算单如果不含税金额为0的时候，征税率也置为0
                                    if (entityName.name().equals("er_vehiclecheckingbill") && checkingDynamic.getBigDecimal("orderamounttax").compareTo(BigDecimal.ZERO) == 0) {
                                        checkingDynamic.set("orderdeductrate", BigDecimal.ZERO);
                                    } else {
                                        checkingDynamic.set("orderdeductrate", deductrate.multiply(new BigDecimal(100)));
                                    }
                                }else if (Serviceitem.SERVICE.equals(serviceItem)) {
                                    // The service fee is taxed with the same formula. Example: fee
                                    // 53 at rate 0.06 gives 3.18 / 1.06 = 3.00, and
                                    // servicedeductrate becomes 6.
                                    BigDecimal amount = checkingDynamic.getBigDecimal("servicefee");

                                    checkingDynamic.set("serviceamounttax", amount.multiply(deductrate).divide(BigDecimal.ONE.add(deductrate),2, RoundingMode.HALF_UP));
                                    checkingDynamic.set("servicedeductrate", deductrate.multiply(new BigDecimal(100)));
                                }
                            }
                            logger.info(String.format("商旅集成,结算单保存,deductrate=%s", deductrate));
                        }
                        // The total tax is order tax plus service tax, with a missing value
                        // counted as zero.
                        Object totalTax = getTotalTax(checkingDynamic);
                        checkingDynamic.set("totaltax", totalTax);
                    }else if (Supplier.CHAILVYIHAO.name().equals(checkingBillModel.getServer()) && TripSyncConfigUtil.getBoolean("ttrip_Price&Tax_Separated")) {
                        //存在价税分离时处理
                        checkingDynamic.set("orderamounttax", checkingBillModel.getServeOughtPayMoney()); //订单不含税金额
                        // In this branch the tax amounts and rates are stored exactly as the model
                        // supplies them, with no formula and no scaling.
                        checkingDynamic.set("orderdeductrate", checkingBillModel.getReceiptMoneyTotal()); //订单征税率
                        checkingDynamic.set("serviceamounttax", checkingBillModel.getServeReceiptMoney()); //服务费不含税 金额
                        checkingDynamic.set("servicedeductrate", checkingBillModel.getServeActualPayMoney()); //服务费征税率
                        Object totalTax = getTotalTax(checkingDynamic);
                        checkingDynamic.set("totaltax", totalTax);
                        //如果税额大于0  默认填充 “是否抵扣” 为true
                        if (totalTax instanceof BigDecimal && ((BigDecimal)totalTax).compareTo(BigDecimal.ZERO) > 0 ) {
                            checkingDynamic.set("isdeductible", true);
                        }else {
                            checkingDynamic.set("isdeductible", false);
                        }
                    }
            }
            // 查旅一号赋值期间
            if (Supplier.CHAILVYIHAO.name().equalsIgnoreCase(checkingBillModel.getServer()) && TripSyncConfigUtil.getBoolean("ttrip_period_value")){
                // When ttrip_period_value is on, CHAILVYIHAO bills take their period from the bill
                // period rather than the happen date.
                checkingDynamic.set("period",(new SimpleDateFormat("yyyy.MM")).format(checkingBillModel.getBillPeriod()));

            }
            //币别 - 币种 暂时写死 人民币
            this.handleOrderCurrency(checkingDynamic);

            //特定处理
            this.handleIndividrualData(checkingBillModel, checkingDynamic);

            // Runs after the subclass hook. It may remove this order from both shared maps, which
            // the next check detects.
            this.handleReqbillRelectedField(checkingDynamic, checkingBillModel);
            // A record dropped for lacking a required request bill gets no summary record.
            if (existData.checkingbillDetailMapping.get(orderNum) == null) {
                return;
            }

            //核算单
            this.handleAllCheckingBill(checkingDynamic, orderNum);
        }else {
            throw new TripException(ResManager.loadKDString("对账单类型错误", "AbstractCheckingDetailDao_0", "fi-er-business", new Object[0]));
        }
    }

    /**
     * Sources for org data, in order: the request bill found by oabillnum, then the vehicle bill
     * for vehicle settlement forms, then the booker when no linked bill exists and linking is not
     * mandatory.
     */
    private void handleReqbillRelectedField(DynamicObject checkingDynamic, AbstractCheckingBillDetailModel checkingBillModel) {

        String oabillnum = checkingDynamic.getString("oabillnum");
        // Request bills are looked up by the record's oabillnum value in the preloaded map.
        DynamicObject reqObject = this.existData.getReqbillMapping().get(oabillnum);

        // 商旅出差申请单有可能从OA同步过来，先处理 org 等信息
        if(reqObject!=null) {
            firstSetDept(checkingDynamic, checkingBillModel, reqObject);
        }

        DynamicObject vehicleObject = null;
        // 商旅用车，结算单也可能是通过 关联的用车单 赋值 org 信息
        if(checkingDynamic.getDataEntityType().getName().equals("er_vehiclecheckingbill")) {
            // The daily vehicle bill is loaded by bill number equal to oabillnum. When both bills
            // are found, the vehicle bill's org and company replace the request bill's, while
            // settledept and settlemain already filled are kept unless the model supplies them.
            vehicleObject = BusinessDataServiceHelper.loadSingle(
                    "er_dailyvehiclebill",
                    "id,org, company, costcompany, costdept,vehicletype",
                    new QFilter[] {
                            new QFilter("billno", "=", oabillnum)
                    });
            if (vehicleObject != null) {
                firstSetDept(checkingDynamic, checkingBillModel, vehicleObject);
            }
        }
        //未关联单据时，根据预订人处理 org 等信息
        if(!TripSyncConfigUtil.getBoolean("trip_sync_orderbill_isverify_mustinput") && reqObject == null &&
                vehicleObject == null){
            if (checkingDynamic.get("sourcebookedid") != null) {
                logger.info("sourcebookedid = {}", checkingDynamic.get("sourcebookedid"));
                this.firstSetDept(checkingDynamic, checkingBillModel,null);
            } else {
                logger.info("商旅集成,结算单没有出差申请单时,预订人为空.");
                return;
            }
        }
        //必须关联申请单但没有申请单时，不保存该结算单
        else if (TripSyncConfigUtil.getBoolean("trip_sync_orderbill_isverify_mustinput") && !checkingDynamic.getDataEntityType().getName().equals("er_vehiclecheckingbill") && reqObject == null){
            String orderNum = checkingBillModel.getOrderNum();
            this.existData.checkingbillDetailMapping.remove(orderNum);
            this.existData.allCheckingBillDynamicMapping.remove(orderNum);
            return;
        }

    }

    private void firstSetDept(DynamicObject checkingDynamic, AbstractCheckingBillDetailModel checkingBillModel, DynamicObject dynamicObject) {
        // Settling department and settling entity supplied by the model are applied first. Values
        // from a linked bill or the booker then only fill fields still empty.
        DynamicObject dept;
        // 如果从 OA 带过来，就直接使用
        if(checkingBillModel.getSettledept() != null) {
            checkingDynamic.set("settledept", checkingBillModel.getSettledept());
        }
        if(checkingBillModel.getSettlemain() != null) {
            checkingDynamic.set("settlemain", checkingBillModel.getSettlemain());
        }

        if (null != dynamicObject) {
            // Org and company are taken from the linked bill unconditionally. Only settlemain and
            // settledept respect existing values.
            checkingDynamic.set("org", dynamicObject.getDynamicObject("org"));
            checkingDynamic.set("company", dynamicObject.getDynamicObject("company"));
            if (checkingDynamic.get("settlemain") == null && null != dynamicObject) {
                checkingDynamic.set("settlemain", dynamicObject.get("costcompany"));
            }
            if (checkingDynamic.get("settledept") == null && null != dynamicObject) {
                checkingDynamic.set("settledept", dynamicObject.get("costdept"));
            }


        } else {
            //根据"sourcebookedid"的字段类型获取预订人
            Long bookerId = null;
            // The booker id is read according to the property's type. A basedata property may hold
            // either a Long or a DynamicObject depending on the data source.
            DynamicProperty bookerProp = checkingDynamic.getDynamicObjectType().getProperty("sourcebookedid");
            if ((Object)bookerProp instanceof BasedataProp) {
                //不同来源的数据类型不一样
                if (checkingDynamic.get("sourcebookedid") instanceof Long) {
                    bookerId = checkingDynamic.getLong("sourcebookedid");
                } else {
                    bookerId = ErCommonUtils.getPk(checkingDynamic.getDynamicObject("sourcebookedid"));
                }
            } else {
                bookerId = checkingDynamic.getLong("sourcebookedid");
            }
            // The department is the booker's org taken from the user lookup. If none is found, the
            // method returns after the model-supplied values, leaving org and company unset.
            dept = getDept(bookerId);
            logger.info("商旅集成，订单费用承担部门 IS_MUST_SIGN dept：{}", dept);
            if (null == dept) {
                logger.info("商旅集成，订单费用承担部门为空");
                return;
            }
            checkingDynamic.set("org", dept);
            //根据组织，查询绑定的公司
            Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(dept.getPkValue());
            if (null != companyfromOrg) {
                checkingDynamic.set("company", companyfromOrg.get("id"));
            }

            if (checkingDynamic.get("settledept") == null) {
                checkingDynamic.set("settledept", dept.getPkValue());
            }
            // 若申请单填写承担公司字段，则按照申请单上的值
            if (checkingDynamic.get("settlemain") == null) {
                //未填写承担公司时取核算组织
                Long accountId = CoreBaseBillServiceHelper.getAccountOrgId((Long)dept.getPkValue(), true);
                checkingDynamic.set("settlemain", accountId);
            }
        }
    }

    /**
     * Computes the tax base: total minus service fee, minus assurance (only if the form has that
     * property), minus the airport price for operation types "2" and "4". Example: total 500, fee
     * 20, assurance 30 and airport price 50 on type "2" give 400.
     */
    private BigDecimal getAmount(DynamicObject checkingDynamic) {
        BigDecimal totalAmount = checkingDynamic.getBigDecimal("totalamount") ==null ? BigDecimal.ZERO : checkingDynamic.getBigDecimal("totalamount");
        BigDecimal servicefee = checkingDynamic.getBigDecimal("servicefee") ==null ? BigDecimal.ZERO : checkingDynamic.getBigDecimal("servicefee");
        BigDecimal assuranceamount = BigDecimal.ZERO;
        if(checkingDynamic.getDynamicObjectType().getProperties().containsKey("assuranceamount")) {
            assuranceamount = checkingDynamic.getBigDecimal("assuranceamount");
        }
        //业务类型为2或4时还需扣除机场费
        if (checkingDynamic.get("operationtype").equals("2") || checkingDynamic.get("operationtype").equals("4")) {
            BigDecimal airportprice = checkingDynamic.getBigDecimal("airportprice");
            return totalAmount.subtract(servicefee).subtract(assuranceamount).subtract(airportprice);
        }
        return  totalAmount.subtract(servicefee).subtract(assuranceamount);

    }

    /**
     * Returns Object, but the value is always a BigDecimal, with null parts treated as zero.
     */
    private Object getTotalTax(DynamicObject orderDynamic) {
        BigDecimal orderamounttax = orderDynamic.getBigDecimal("orderamounttax");
        BigDecimal serviceamounttax = orderDynamic.getBigDecimal("serviceamounttax");
        if (orderamounttax == null) {
            orderamounttax = BigDecimal.ZERO;
        }

        if (serviceamounttax == null) {
            serviceamounttax = BigDecimal.ZERO;
        }
        return orderamounttax.add(serviceamounttax);
    }

    /**
     * 特定订单数据处理
     *
     * @param checkingBillModel
     * @param checkingDynamic
     */
    protected abstract void handleIndividrualData(AbstractCheckingBillDetailModel checkingBillModel, DynamicObject checkingDynamic);

    /**
     * Keeps one summary record per order number, creating and registering it when the map has
     * none, and points it back at the detail record.
     */
    private void handleAllCheckingBill(DynamicObject checkingDetailDynamic, String orderNum) throws TripException {
        logger.info(String.format("商旅集成,结算单保存,orderNum:%s-->start", orderNum));
        if(allCheckDao == null) {
            allCheckDao = ErDaoFactory.getInstance("er_allcheckingbill");
        }
        DynamicObject allCheckingbillDynamic = existData.allCheckingBillDynamicMapping.get(orderNum);

        if(allCheckingbillDynamic == null) {
            allCheckingbillDynamic = allCheckDao.getEmptyDynamicObject();
            existData.allCheckingBillDynamicMapping.put(orderNum, allCheckingbillDynamic);
        }
        DynamicObjectType dynamicObjectType = checkingDetailDynamic.getDynamicObjectType();
        String formID = dynamicObjectType.getName();

        // An id that is null or 0 marks an unsaved detail record. It takes the next preallocated
        // id for its form and advances that form's cursor, so the next new record of the form gets
        // the following id.
        Long checkingDetailId = (Long) checkingDetailDynamic.getPkValue();

        if (checkingDetailId == null || checkingDetailId == 0) {
            int index = existData.idIndexMap.get(formID);
            Long id = existData.idsMap.get(formID)[index];
            existData.idIndexMap.put(formID, ++index);
            checkingDetailDynamic.set("id", id);
            checkingDetailId = id;
        }
        logger.info(String.format("商旅集成,结算单保存,checkingDetailId:%s-->in", checkingDetailId));
        DataEntityPropertyCollection orderProperties = dynamicObjectType.getProperties();
        DataEntityPropertyCollection allOrderProperties = allCheckingbillDynamic.getDynamicObjectType().getProperties();
        Iterator<IDataEntityProperty> it = orderProperties.iterator();
        while(it.hasNext()) {
            IDataEntityProperty orderProperty = it.next();
            String orderPropName = orderProperty.getName();
            // Every detail property except "id" is copied when the summary form defines the same
            // name, so the summary keeps its own key and ignores fields it lacks.
            if("id".equals(orderPropName)) {
                continue;
            }
            if(allOrderProperties.get(orderPropName) == null) {
                continue;
            }
            Object tempValue = checkingDetailDynamic.get(orderPropName);
            allCheckingbillDynamic.set(orderPropName, tempValue);
        }
        // checkingformid and checkingid let the summary record find its source detail bill.
        allCheckingbillDynamic.set("checkingformid", formID);
        allCheckingbillDynamic.set("checkingid", checkingDetailId);
        logger.info(String.format("商旅集成,结算单保存,orderNum:%s-->end", orderNum));
    }

    private void handleOrderCurrency(DynamicObject orderDynamic) {
        // Currency is always the CNY record read through the cache; if that record is missing, id
        // 1 is stored instead.
        DynamicObject currency = BusinessDataServiceHelper.loadSingleFromCache("bd_currency", "id, number", new QFilter("number", "=", "CNY").toArray());
        Long currencyId = null == currency ? Long.valueOf(1L) : (Long) currency.getPkValue();
        orderDynamic.set("currency", currencyId);
    }

    /**
     * Returns the "org" entry of the user's data, or null when the lookup returns nothing or an
     * empty map.
     */
    protected DynamicObject getDept(Long travelUserId) {
        //查询用户
        Map<String, Object> userMap = CommonServiceHelper.getUserMap(travelUserId);
        if (userMap != null && userMap.size() > 0) {
            //根据人员获取任职部门
            DynamicObject dept = (DynamicObject) userMap.get("org");
            return dept;
        }
        return null;
    }

    /**
     * 处理承担部门/承担公司 ，如果存在出差申请单，承担部门/承担公司以出差申请单为准
     *
     * @param travelUser
     * @param orderDynamic
     */
    protected void handleAccountOrg(DynamicObject travelUser, DynamicObject orderDynamic) {
        // Fills settledept and settlemain only when no request bill is found by oabillnum and the
        // field is empty. settlemain is the accounting org of the traveller's department.
        String oabillnum = orderDynamic.getString("oabillnum");
        DynamicObject reqObject = this.existData.getReqbillMapping().get(oabillnum);

        //根据人员获取任职部门
        DynamicObject dept = getDept((Long) travelUser.getPkValue());

        if (reqObject == null && orderDynamic.get("settledept") == null) {
            orderDynamic.set("settledept", dept.getPkValue());
        }

        // 若申请单填写承担公司字段，则按照申请单上的值
        if (reqObject == null && orderDynamic.get("settlemain") == null) {
            // 费用承担公司：取承担部门对应的核算组织
            Long accountId = CoreBaseBillServiceHelper.getAccountOrgId((Long) dept.getPkValue(), true);
            orderDynamic.set("settlemain", accountId);
        }
    }
}
