/*
 * Holds one invoice record for the er_invoiceorderbill entity: invoice numbers and codes, amounts,
 * tax rate, status and who last changed it, all filled through plain setters. Two calls tie it to
 * the sync: addExistDataFilter stores the shared InvoiceExistDataModel and feeds it this record's
 * server and custInvSequence, and generateData passes that same model, plus this record, to the
 * InvoiceDao that each instance creates for itself. addExistDataFilter has to run before
 * generateData, because existData stays null until it is called.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.IDataHandleDao;
import kd.fi.er.business.trip.dao.InvoiceDao;
import kd.fi.er.business.trip.exception.TripException;

/**
 * 发票模型
 *
 */
@KDTripEntity(name = "er_invoiceorderbill")
public class InvoiceModel extends ExtPropModel implements IDataModel {
	
    /**
     * 修改人
     */
    @KDTripField(alias = "修改人")
    protected String modifier;
    /**
     * 修改时间
     */
    @KDTripField(alias = "修改时间")
    protected Date modifyTime;
	
	/**
	 * Carries both the ignore and mustInput flags. It is copied into the shared exist-data model
	 * in addExistDataFilter, so it should be set before that call.
	 */
	@KDTripField(ignore = true, mustInput = true, alias = "服务商")
	private String server;
	
    /**
     * Marked mustInput, the same as server, but without the ignore flag.
     */
    @KDTripField(mustInput = true, alias = "商旅开票id")
    private String trdInvoiceId;
	
	/**
	 * These four VAT number and code fields and taxamount have no KDTripField annotation, unlike
	 * the ignore-flagged amounts below them.
	 */
	private String vatcominvoicenum;
	private String vatcominvoicecode;
	private String vatdednvoicenum;
	private String vatdednvoicecode;
	private BigDecimal taxamount;
	
	/**
	 * Kept apart from taxamount and flagged ignore. Nothing in this class derives one from the
	 * other.
	 */
	@KDTripField(ignore = true)
	private BigDecimal systaxamount;
	
	/**
	 * Boolean.TRUE is auto-unboxed into the primitive, so every new invoice starts as true until
	 * setHassend changes it.
	 */
	private boolean hassend = Boolean.TRUE;
	
	private String invoicestatus;
	
	/**
	 * Defaults to the moment the model is constructed, not to when the status is set. Callers that
	 * need the status change time must call setInvoicestatustime themselves.
	 */
	private Date invoicestatustime = new Date();
	
	private BigDecimal invoiceamount;
	
	private String invoicenum;
	
	private String invoicecode;
	
	@KDTripField(ignore = true)
	private String servicesitem;
	
    /**
     * 发票类型
     */
	@KDTripField(ignore = true)
	private Object invoiceType;
	
    /**
     * 商旅侧抬头类型
     */
	@KDTripField(ignore = true)
	private Object invoiceHeadNameType;

    /**
     * 订单价格
     */
    @KDTripField(ignore = true)
    private BigDecimal totalamount;

    /**
     * 企业侧订单号 
     */
    @KDTripField(ignore = true)
    private String custInvSequence;

    /**
     * 发票相关数据实体
     */
    @KDTripField(ignore = true)
    private InvoiceExistDataModel existData;

    /**
     * 发票生成接口
     */
    @KDTripField(ignore = true)
    private IDataHandleDao handle = new InvoiceDao();
    
    /**
     * 发票税率
     */
    private BigDecimal invoicetaxrate;
    
    /**
     * 不含税金额
     */
    @KDTripField(ignore = true)
    private BigDecimal amountnotax;

    /**
     * billFormId is inherited, and it is given the same string as the KDTripEntity name on this
     * class.
     */
    public InvoiceModel(){
        billFormId = "er_invoiceorderbill";
    }

    /**
     * 生成发票信息
     * 
     * @throws TripException 异常信息
     */
    @Override
    public void generateData() throws TripException {
        // Passes the model captured by addExistDataFilter. Before that call the field is still
        // null. The DAO receives it before generateData so that both calls see the same lookup
        // state.
        handle.setExistDataModel(this.existData);
        handle.generateData(this);
    }

    @Override
    public void addExistDataFilter(ExistDataModel existData) {
        // The cast throws ClassCastException if the caller passes any other ExistDataModel
        // subtype. The field then shares that instance with every other invoice given the same
        // object.
        this.existData = (InvoiceExistDataModel) existData;
        // The server is written onto the shared model each time this is called, so the last
        // invoice added decides its value.
        this.existData.setServer(this.server);
        // Adds this invoice's customer-side sequence to the set that the shared model looks up.
        // Invoices with the same sequence add the same value.
        this.existData.getInvoiceFilter().add(this.custInvSequence);
    }

    /**
     * The primitive boolean getter uses the is prefix. Its value starts as true.
     */
    public boolean isHassend() {
        return hassend;
    }

    public void setHassend(boolean hassend) {
        this.hassend = hassend;
    }

    public String getInvoicestatus() {
        return invoicestatus;
    }

    public void setInvoicestatus(String invoicestatus) {
        this.invoicestatus = invoicestatus;
    }

    public Date getInvoicestatustime() {
        return invoicestatustime;
    }

    public void setInvoicestatustime(Date invoicestatustime) {
        this.invoicestatustime = invoicestatustime;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getTrdInvoiceId() {
        return trdInvoiceId;
    }

    public void setTrdInvoiceId(String trdInvoiceId) {
        this.trdInvoiceId = trdInvoiceId;
    }

    public String getVatcominvoicenum() {
        return vatcominvoicenum;
    }

    public void setVatcominvoicenum(String vatcominvoicenum) {
        this.vatcominvoicenum = vatcominvoicenum;
    }

    public String getVatcominvoicecode() {
        return vatcominvoicecode;
    }

    public void setVatcominvoicecode(String vatcominvoicecode) {
        this.vatcominvoicecode = vatcominvoicecode;
    }

    public String getVatdednvoicenum() {
        return vatdednvoicenum;
    }

    public void setVatdednvoicenum(String vatdednvoicenum) {
        this.vatdednvoicenum = vatdednvoicenum;
    }

    public String getVatdednvoicecode() {
        return vatdednvoicecode;
    }

    public void setVatdednvoicecode(String vatdednvoicecode) {
        this.vatdednvoicecode = vatdednvoicecode;
    }

    public BigDecimal getTaxamount() {
        return taxamount;
    }

    public void setTaxamount(BigDecimal taxamount) {
        this.taxamount = taxamount;
    }

    public BigDecimal getInvoiceamount() {
        return invoiceamount;
    }

    public void setInvoiceamount(BigDecimal invoiceamount) {
        this.invoiceamount = invoiceamount;
    }

    /**
     * Typed as Object, so callers must know and cast the concrete value they stored.
     */
    public Object getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(Object invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getServicesitem() {
        return servicesitem;
    }

    public void setServicesitem(String servicesitem) {
        this.servicesitem = servicesitem;
    }

    public BigDecimal getTotalamount() {
        return totalamount;
    }

    public void setTotalamount(BigDecimal totalamount) {
        this.totalamount = totalamount;
    }

    public Object getInvoiceHeadNameType() {
        return invoiceHeadNameType;
    }

    public void setInvoiceHeadNameType(Object invoiceHeadNameType) {
        this.invoiceHeadNameType = invoiceHeadNameType;
    }

    public String getInvoicenum() {
        return invoicenum;
    }

    public void setInvoicenum(String invoicenum) {
        this.invoicenum = invoicenum;
    }

    public String getInvoicecode() {
        return invoicecode;
    }

    public void setInvoicecode(String invoicecode) {
        this.invoicecode = invoicecode;
    }

    public String getCustInvSequence() {
        return custInvSequence;
    }

    public void setCustInvSequence(String custInvSequence) {
        this.custInvSequence = custInvSequence;
    }

    public BigDecimal getSystaxamount() {
        return systaxamount;
    }

    public void setSystaxamount(BigDecimal systaxamount) {
        this.systaxamount = systaxamount;
    }

    public BigDecimal getInvoicetaxrate() {
        return invoicetaxrate;
    }

    public void setInvoicetaxrate(BigDecimal invoicetaxrate) {
        this.invoicetaxrate = invoicetaxrate;
    }

    public BigDecimal getAmountnotax() {
        return amountnotax;
    }

    public void setAmountnotax(BigDecimal amountnotax) {
        this.amountnotax = amountnotax;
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
}
