/*
 * Holds one checking detail line received from the travel service. Fields marked mustInput are
 * required, and alias names each one. Before generation, addExistDataFilter records this line's
 * order number, request bill number and booker in the shared CheckingBillExistDataModel, so
 * lookups for a whole batch can be made together. generateData then passes that same model and
 * this line to the DAO set by the subclass. addExistDataFilter must run before generateData, since
 * it is what sets existData.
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
 * 结算单明细模型基类：机票、酒店、用车、火车结算明细共有的属性。
 * Fields not marked ignore are copied by lower-cased name onto the checking detail bill; the
 * enums are written by the checking DAO through their keys.
 */
public abstract class AbstractCheckingBillDetailModel extends ExtPropModel implements IDataModel, Cloneable {

    /**
     * 订单号
     */
    @KDTripField(mustInput = true, alias = "订单号")
    protected String orderNum;

    /**
     * 原订单号
     */
    protected String parentordernum;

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
     * 预订人姓名
     */
    protected String bookedname;

    /**
     * 结算金额
     */
    @KDTripField(mustInput = true, alias = "结算金额")
    protected BigDecimal totalAmount;

    /**
     * 个人支付金额
     */
    protected BigDecimal personalFee;

    /**
     * 订单日期
     */
    protected Date orderDate;

    /**
     * 发生日期，决定结算单期间
     */
    @KDTripField(mustInput = true, alias = "发生日期")
    protected Date happendDate;

    /**
     * 账单期间
     */
    protected Date billPeriod;

    /**
     * Copied by name onto the detail bill like the other fields not marked ignore.
     */
    protected Date modifyTime;

    /**
     * 批次号
     */
    protected String batchno;

    /**
     * 对账单编号
     */
    protected String checkingbillnum;

    /**
     * 结算主体（费用承担公司）
     */
    protected String settlemain;

    /**
     * 结算部门（费用承担部门）
     */
    protected String settledept;

    /**
     * 商旅系统的客户ID
     */
    protected int accountID;

    /**
     * 服务费支付方式
     */
    protected String serviceFeePaytype;

    /**
     * 产品小类
     */
    protected String productsontype;

    /**
     * 订单不含税金额
     */
    protected BigDecimal orderamounttax;

    /**
     * 价税分离时，由结算单DAO写入订单不含税金额、征税率，服务费不含税金额、征税率
     */
    @KDTripField(ignore = true)
    protected BigDecimal serveOughtPayMoney;

    /**
     * Marked ignore, so it is never copied by name onto the detail bill.
     */
    @KDTripField(ignore = true)
    protected BigDecimal receiptMoneyTotal;

    /**
     * Marked ignore like the other service-fee amounts, so it is not copied by name.
     */
    @KDTripField(ignore = true)
    protected BigDecimal serveReceiptMoney;

    /**
     * Marked ignore, so it is not copied by name onto the detail bill.
     */
    @KDTripField(ignore = true)
    protected BigDecimal serveActualPayMoney;

    /**
     * Required, yet excluded from name copying because the value is an enum written separately.
     */
    @KDTripField(ignore = true, mustInput = true, alias = "订单性质")
    protected AbstractOrderModel.OrderNatrue orderNatrue;

    /**
     * Required, and like the other enums it is excluded from name copying.
     */
    @KDTripField(ignore = true, mustInput = true, alias = "产品类型")
    protected AbstractOrderModel.ProductType productType;

    /**
     * Required, and excluded from name copying.
     */
    @KDTripField(ignore = true, mustInput = true, alias = "服务类型")
    protected AbstractOrderModel.OperationType operationType;

    /**
     * Required, and excluded from name copying.
     */
    @KDTripField(ignore = true, mustInput = true, alias = "订单类型")
    protected AbstractOrderModel.OrderType orderType;

    /**
     * Optional, unlike the four enums above, and not copied by name.
     */
    @KDTripField(ignore = true)
    protected OrderSort orderSort;

    /**
     * 结算单明细处理DAO，由子类指定
     */
    @KDTripField(ignore = true)
    protected IDataHandleDao handle;

    /**
     * Null until addExistDataFilter assigns the shared model.
     */
    @KDTripField(ignore = true)
    protected CheckingBillExistDataModel existData;

    /**
     * 账单分类
     */
    public enum OrderSort {
        // 国内（正常账单）
        A("1"),
        // 国际
        B("2");

        /**
         * Stored key: A maps to "1" and B maps to "2".
         */
        private String key;

        /**
         * Each constant is bound to its fixed key here.
         */
        OrderSort(String key) {
            this.key = key;
        }

        /**
         * Returns the key that is stored on the bill, for example "2" for B.
         */
        public String getKey() {
            return key;
        }
    }

    /**
     * The DAO must receive the exist-data model first, because it builds the detail against the
     * rows loaded there; addExistDataFilter has to run before this.
     */
    @Override
    public void generateData() throws TripException {
        // If this order is reversed, the DAO generates data without the rows collected for this
        // batch.
        handle.setExistDataModel(this.existData);
        handle.generateData(this);
    }

    /**
     * Registers the order number under this detail's entity, the request bill number and the
     * booker with the shared exist-data model.
     */
    @Override
    public void addExistDataFilter(ExistDataModel existData) {
        // The model passed in must be a CheckingBillExistDataModel, or the cast throws.
        this.existData = (CheckingBillExistDataModel) existData;
        // Each call overwrites the server, so the value left is that of the last line registered.
        this.existData.setServer(this.server);
        // The annotation is read from the concrete subclass; every subclass must carry
        // @KDTripEntity, or the next line throws a NullPointerException.
        KDTripEntity entity = this.getClass().getAnnotation(KDTripEntity.class);
        // Order numbers are grouped under the entity name, and the set drops duplicates within one
        // entity.
        this.existData.checingBillFilter.computeIfAbsent(entity.name(), k -> new HashSet<>()).add(this.orderNum);
        // Only null is skipped; a blank number is still added to the filter.
        if (this.oaBillNum != null) {
            this.existData.getReqbillFilter().add(this.oaBillNum);
        }
        if (this.sourceBookedId != null) {
            this.existData.getUserFilter().add(this.sourceBookedId);
        }
    }

    /**
     * Shallow copy: dates, amounts, the DAO and the exist-data model are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Works because the class implements Cloneable; the copy is a shallow one.
        return super.clone();
    }

    /**
     * The order number is the key registered per entity in addExistDataFilter.
     */
    public String getOrderNum() {
        return orderNum;
    }

    /**
     * Must be set before addExistDataFilter, which adds this value to the entity's filter set.
     */
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getParentordernum() {
        return parentordernum;
    }

    public void setParentordernum(String parentordernum) {
        this.parentordernum = parentordernum;
    }

    public String getServer() {
        return server;
    }

    /**
     * Must be set before addExistDataFilter, which copies it into the shared model.
     */
    public void setServer(String server) {
        this.server = server;
    }

    public String getOaBillNum() {
        return oaBillNum;
    }

    /**
     * Leaving this null keeps the request bill number out of the shared lookup.
     */
    public void setOaBillNum(String oaBillNum) {
        this.oaBillNum = oaBillNum;
    }

    public String getSourceBookedId() {
        return sourceBookedId;
    }

    /**
     * Must be set before addExistDataFilter for the booker to be included in the user lookup.
     */
    public void setSourceBookedId(String sourceBookedId) {
        this.sourceBookedId = sourceBookedId;
    }

    public String getBookedname() {
        return bookedname;
    }

    public void setBookedname(String bookedname) {
        this.bookedname = bookedname;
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

    public Date getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(Date orderDate) {
        this.orderDate = orderDate;
    }

    public Date getHappendDate() {
        return happendDate;
    }

    /**
     * Required by mustInput, so a line without it fails the required-field rule.
     */
    public void setHappendDate(Date happendDate) {
        this.happendDate = happendDate;
    }

    public Date getBillPeriod() {
        return billPeriod;
    }

    public void setBillPeriod(Date billPeriod) {
        this.billPeriod = billPeriod;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getBatchno() {
        return batchno;
    }

    public void setBatchno(String batchno) {
        this.batchno = batchno;
    }

    public String getCheckingbillnum() {
        return checkingbillnum;
    }

    public void setCheckingbillnum(String checkingbillnum) {
        this.checkingbillnum = checkingbillnum;
    }

    public String getSettlemain() {
        return settlemain;
    }

    public void setSettlemain(String settlemain) {
        this.settlemain = settlemain;
    }

    public String getSettledept() {
        return settledept;
    }

    public void setSettledept(String settledept) {
        this.settledept = settledept;
    }

    /**
     * The field is primitive, so an unset customer id reads as 0, not null.
     */
    public int getAccountID() {
        return accountID;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public String getServiceFeePaytype() {
        return serviceFeePaytype;
    }

    public void setServiceFeePaytype(String serviceFeePaytype) {
        this.serviceFeePaytype = serviceFeePaytype;
    }

    public String getProductsontype() {
        return productsontype;
    }

    public void setProductsontype(String productsontype) {
        this.productsontype = productsontype;
    }

    public BigDecimal getOrderamounttax() {
        return orderamounttax;
    }

    public void setOrderamounttax(BigDecimal orderamounttax) {
        this.orderamounttax = orderamounttax;
    }

    public BigDecimal getServeOughtPayMoney() {
        return serveOughtPayMoney;
    }

    /**
     * Besides the setter, the checking DAO fills this amount when price and tax are separated.
     */
    public void setServeOughtPayMoney(BigDecimal serveOughtPayMoney) {
        this.serveOughtPayMoney = serveOughtPayMoney;
    }

    public BigDecimal getReceiptMoneyTotal() {
        return receiptMoneyTotal;
    }

    public void setReceiptMoneyTotal(BigDecimal receiptMoneyTotal) {
        this.receiptMoneyTotal = receiptMoneyTotal;
    }

    public BigDecimal getServeReceiptMoney() {
        return serveReceiptMoney;
    }

    public void setServeReceiptMoney(BigDecimal serveReceiptMoney) {
        this.serveReceiptMoney = serveReceiptMoney;
    }

    public BigDecimal getServeActualPayMoney() {
        return serveActualPayMoney;
    }

    public void setServeActualPayMoney(BigDecimal serveActualPayMoney) {
        this.serveActualPayMoney = serveActualPayMoney;
    }

    public AbstractOrderModel.OrderNatrue getOrderNatrue() {
        return orderNatrue;
    }

    /**
     * Required by mustInput even though it is not copied by name.
     */
    public void setOrderNatrue(AbstractOrderModel.OrderNatrue orderNatrue) {
        this.orderNatrue = orderNatrue;
    }

    public AbstractOrderModel.ProductType getProductType() {
        return productType;
    }

    public void setProductType(AbstractOrderModel.ProductType productType) {
        this.productType = productType;
    }

    public AbstractOrderModel.OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(AbstractOrderModel.OperationType operationType) {
        this.operationType = operationType;
    }

    public AbstractOrderModel.OrderType getOrderType() {
        return orderType;
    }

    public void setOrderType(AbstractOrderModel.OrderType orderType) {
        this.orderType = orderType;
    }

    public OrderSort getOrderSort() {
        return orderSort;
    }

    /**
     * May be left null, since orderSort carries no mustInput.
     */
    public void setOrderSort(OrderSort orderSort) {
        this.orderSort = orderSort;
    }
}
