/*
 * Holds the properties every trip order shares and drives its conversion into a bill.
 * addExistDataFilter records the order number, request bill number and booker in an
 * OrderExistDataModel and keeps that model. generateData later hands the same model and this order
 * to the DAO that a subclass puts in orderHandle. One model can gather filters from many orders,
 * since each call only adds to its collections. An order that skips addExistDataFilter passes a
 * null model to its DAO. The nested enums carry the string keys for order nature, payment,
 * service, order type and domestic or international sort.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;

import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.IDataHandleDao;
import kd.fi.er.business.trip.exception.TripException;

/**
 * 商旅订单模型基类：机票、酒店、用车、火车订单共有的属性。
 * Fields not marked ignore are copied by lower-cased name onto the order bill, so their names
 * follow the bill's properties; enums are written by the order DAO through their keys.
 */
public abstract class AbstractOrderModel extends ExtPropModel implements IDataModel, Cloneable {

    /**
     * 订单号
     */
    @KDTripField(mustInput = true, alias = "订单号")
    protected String orderNum;

    /**
     * 业务单号（父订单号）
     */
    protected String parentOrderNum;

    /**
     * 原订单号（成单标识）
     */
    protected String oriOrderNum;

    /**
     * 服务商
     */
    @KDTripField(mustInput = true, alias = "服务商")
    protected String server;

    /**
     * 出差申请单号
     */
    protected String oaBillNum;

    /**
     * 商旅系统的预订人ID，保存时转换为系统用户
     */
    @KDTripField(ignore = true)
    protected String sourceBookedId;

    /**
     * 订单金额
     */
    @KDTripField(mustInput = true, alias = "订单金额")
    protected BigDecimal totalAmount;

    /**
     * 个人支付金额
     */
    protected BigDecimal personalFee;

    /**
     * 服务费支付方式
     */
    protected String serviceFeePaytype;

    /**
     * 订单日期
     */
    protected Date orderDate;

    /**
     * 发生日期
     */
    protected Date happendDate;

    /**
     * 费用承担部门
     */
    protected String expcommitdepnum;

    /**
     * 费用承担公司
     */
    protected String expcommitcomnum;

    /**
     * creator, createTime, modifier and modifyTime have no annotation and no default, so they stay
     * null until something assigns them.
     */
    protected String creator;

    protected Date createTime;

    protected String modifier;

    protected Date modifyTime;

    /**
     * 订单性质：因公、因私
     */
    @KDTripField(ignore = true, mustInput = true, alias = "订单性质")
    protected OrderNatrue orderNatrue;

    /**
     * 产品类型（支付方式）：公司支付、个人支付
     */
    @KDTripField(ignore = true, mustInput = true, alias = "产品类型")
    protected ProductType productType;

    /**
     * 服务类型：酒店、机票、用车、火车...
     */
    @KDTripField(ignore = true, mustInput = true, alias = "服务类型")
    protected OperationType operationType;

    /**
     * 订单类型：出票、退票、改签...
     */
    @KDTripField(ignore = true, mustInput = true, alias = "订单类型")
    protected OrderType orderType;

    /**
     * 订单类别：国内、国际
     */
    @KDTripField(ignore = true)
    protected OrderSort orderSort;

    /**
     * 本次同步前订单已存在
     */
    @KDTripField(ignore = true)
    protected Boolean existOrder = Boolean.FALSE;

    /**
     * 订单已进入对账，已存在的订单不再更新订单状态
     */
    @KDTripField(ignore = true)
    protected Boolean checking = Boolean.FALSE;

    /**
     * 订单数据处理DAO，由子类指定
     */
    @KDTripField(ignore = true)
    protected IDataHandleDao orderHandle;

    /**
     * Stays null until addExistDataFilter stores the model passed to it; generateData forwards
     * whatever is here, null included.
     */
    @KDTripField(ignore = true)
    protected OrderExistDataModel existData;

    /**
     * 订单性质
     */
    public enum OrderNatrue {
        // 因公
        A("1"),
        // 因私
        B("2");

        /**
         * Fixed when each constant is built and never changed: A holds "1" and B holds "2". getKey
         * hands this key to callers instead of the constant name.
         */
        private String key;

        OrderNatrue(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 产品类型（支付方式）
     */
    public enum ProductType {
        // 公司支付
        A("1"),
        // 个人支付
        B("2");

        /**
         * Same key scheme as OrderNatrue: company payment A maps to "1", personal payment B to
         * "2".
         */
        private String key;

        ProductType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 服务类型，key 与差旅费用项目、结算单的 operationtype 一致
     */
    public enum OperationType {
        // 国内酒店
        A("1"),
        // 国内机票
        B("2"),
        // 用车
        C("3"),
        // 国际机票
        D("4"),
        // 国际酒店
        E("5"),
        // 火车
        F("6"),
        // 服务费
        G("7");

        /**
         * Keys run "1" to "7" in constant order, so the domestic and international forms of one
         * service get different keys: hotel is A "1" and E "5", plane is B "2" and D "4".
         */
        private String key;

        OperationType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 订单类型，key 也用作订单号后缀
     */
    public enum OrderType {
        // 出票（正常订单）
        O("O"),
        // 退票（退单）
        T("T"),
        // 改签
        G("G"),
        // 保险
        B("B"),
        // 取消
        Q("Q"),
        // 调整
        Z("Z");

        /**
         * Unlike the other enums, each key is the constant's own letter, so getKey() and name()
         * give the same string; for example, T yields "T".
         */
        private String key;

        OrderType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 订单类别
     */
    public enum OrderSort {
        // 国内
        A("1"),
        // 国际
        B("2");

        /**
         * "1" is domestic and "2" international; orderSort has no mustInput mark and may stay
         * null.
         */
        private String key;

        OrderSort(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * The DAO must receive the exist-data model first, because it builds the bill against the
     * rows loaded there; addExistDataFilter has to run before this.
     */
    @Override
    public void generateData() throws TripException {
        // The model is passed even when it is null, since no check is made here.
        orderHandle.setExistDataModel(this.existData);
        // Any TripException from the DAO propagates unchanged to the caller.
        orderHandle.generateData(this);
    }

    /**
     * Registers this order with the shared exist-data model: the order number for the combined
     * order and for its own bill type, the request bill number and the booker.
     */
    @Override
    public void addExistDataFilter(ExistDataModel existData) {
        // The argument must be an OrderExistDataModel; any other ExistDataModel subtype makes this
        // cast throw ClassCastException before anything is recorded.
        this.existData = (OrderExistDataModel) existData;
        // Each call overwrites the server on the model, so when several orders register with one
        // model it keeps the server of the last one.
        this.existData.setServer(this.server);
        // Every order number goes into the combined filter, whatever the order's entity.
        this.existData.getAllOrderFilter().add(this.orderNum);
        // Reads the annotation of the runtime class, not of this base class. A subclass without
        // @KDTripEntity gets null here, and the next line then throws NullPointerException.
        KDTripEntity entity = this.getClass().getAnnotation(KDTripEntity.class);
        // Groups numbers by entity name and creates the set on first use. A PlaneOrderModel with
        // order number "P1" lands in the set under "er_planebill", and a second "P1" adds nothing
        // new to that set.
        this.existData.getOrderFilter().computeIfAbsent(entity.name(), k -> new HashSet<>()).add(this.orderNum);
        // Null request bill numbers are skipped, so this filter receives only non-null values.
        if (this.oaBillNum != null) {
            this.existData.getReqbillFilter().add(this.oaBillNum);
        }
        // Only a non-null booker id is added; PlaneOrderModel adds the passenger id to the same
        // user filter.
        if (this.sourceBookedId != null) {
            this.existData.getUserFilter().add(this.sourceBookedId);
        }
    }

    /**
     * Shallow copy: dates, amounts, the DAO and the exist-data model are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Callers must cast the Object result. The copy points at the same orderHandle, so
        // generateData on either copy drives one DAO instance.
        return super.clone();
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getParentOrderNum() {
        return parentOrderNum;
    }

    public void setParentOrderNum(String parentOrderNum) {
        this.parentOrderNum = parentOrderNum;
    }

    public String getOriOrderNum() {
        return oriOrderNum;
    }

    public void setOriOrderNum(String oriOrderNum) {
        this.oriOrderNum = oriOrderNum;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getOaBillNum() {
        return oaBillNum;
    }

    public void setOaBillNum(String oaBillNum) {
        this.oaBillNum = oaBillNum;
    }

    public String getSourceBookedId() {
        return sourceBookedId;
    }

    public void setSourceBookedId(String sourceBookedId) {
        this.sourceBookedId = sourceBookedId;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public BigDecimal getPersonalFee() {
        return personalFee;
    }

    public void setPersonalFee(BigDecimal personalFee) {
        this.personalFee = personalFee;
    }

    public String getServiceFeePaytype() {
        return serviceFeePaytype;
    }

    public void setServiceFeePaytype(String serviceFeePaytype) {
        this.serviceFeePaytype = serviceFeePaytype;
    }

    /**
     * Returns the stored Date itself, so changing it through the returned reference changes this
     * order too. The same holds for the other Date getters, and the Date setters keep the caller's
     * object.
     */
    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getHappendDate() {
        return happendDate;
    }

    public void setHappendDate(Date happendDate) {
        this.happendDate = happendDate;
    }

    public String getExpcommitdepnum() {
        return expcommitdepnum;
    }

    public void setExpcommitdepnum(String expcommitdepnum) {
        this.expcommitdepnum = expcommitdepnum;
    }

    public String getExpcommitcomnum() {
        return expcommitcomnum;
    }

    public void setExpcommitcomnum(String expcommitcomnum) {
        this.expcommitcomnum = expcommitcomnum;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public OrderNatrue getOrderNatrue() {
        return orderNatrue;
    }

    /**
     * The setter does not enforce the mustInput mark on the field, so a null can be stored here.
     */
    public void setOrderNatrue(OrderNatrue orderNatrue) {
        this.orderNatrue = orderNatrue;
    }

    public ProductType getProductType() {
        return productType;
    }

    public void setProductType(ProductType productType) {
        this.productType = productType;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    public OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(OrderType orderType) {
        this.orderType = orderType;
    }

    public OrderSort getOrderSort() {
        return orderSort;
    }

    public void setOrderSort(OrderSort orderSort) {
        this.orderSort = orderSort;
    }

    /**
     * Starts as Boolean.FALSE rather than null; if null is assigned, callers that unbox the result
     * throw NullPointerException.
     */
    public Boolean getExistOrder() {
        return existOrder;
    }

    public void setExistOrder(Boolean existOrder) {
        this.existOrder = existOrder;
    }

    /**
     * Same default and the same null rule as getExistOrder.
     */
    public Boolean getChecking() {
        return checking;
    }

    public void setChecking(Boolean checking) {
        this.checking = checking;
    }
}
