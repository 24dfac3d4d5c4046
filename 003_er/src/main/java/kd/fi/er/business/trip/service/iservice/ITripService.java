/*
 * Holds one handler per travel-platform function (login, user and org sync, request and vehicle
 * bills, orders, images, settlements, invoice send and receive, order update) and exposes facade
 * methods that configure a handler and run it. Handlers come from the setters or from
 * initExtInvoke, which builds them from a key-to-class-name map. One of these must run before the
 * facade method that uses the handler, since calling through a null field throws
 * NullPointerException. Each facade call reconfigures the same shared handler instance, so
 * concurrent calls on one service are not isolated.
 */
package kd.fi.er.business.trip.service.iservice;

import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.service.function.AbstractCheckingInvoke;
import kd.fi.er.business.trip.service.function.AbstractDailyVehicleBillInvoke;
import kd.fi.er.business.trip.service.function.AbstractImageInvoke;
import kd.fi.er.business.trip.service.function.AbstractInvoiceReceiveInvoke;
import kd.fi.er.business.trip.service.function.AbstractInvoiceSendInvoke;
import kd.fi.er.business.trip.service.function.AbstractLoginInvoke;
import kd.fi.er.business.trip.service.function.AbstractOrderInvoke;
import kd.fi.er.business.trip.service.function.AbstractOrgInvoke;
import kd.fi.er.business.trip.service.function.AbstractTripReqBillInvoke;
import kd.fi.er.business.trip.service.function.AbstractUserInvoke;
import kd.fi.er.business.trip.util.TripClassUtil;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @description 商旅接口接口
 */
public abstract class ITripService implements Serializable {

    private static final long serialVersionUID = 8296063374974356687L;

    /**
     * Maps a function key such as "userInvoke" to the class name that initExtInvoke instantiates
     * for it; null until it is set or loaded.
     */
    protected Map<String, String> extInvokeMap = null;

    protected AbstractLoginInvoke loginInvoke;

    protected AbstractCheckingInvoke checkingInvoke;

    protected AbstractInvoiceReceiveInvoke invoiceReceiveInvoke;

    protected AbstractInvoiceSendInvoke invoiceSendInvoke;

    protected AbstractOrderInvoke orderInvoke;

    /**
     * Has no getter or setter; initExtInvoke is the only shown code that assigns it.
     */
    protected AbstractImageInvoke imageInvoke;

    protected AbstractTripReqBillInvoke tripReqBillInvoke;

    /**
     * Like imageInvoke, this has no accessors and is assigned only by initExtInvoke.
     */
    protected AbstractDailyVehicleBillInvoke dailyVehicleBillInvoke;

    protected AbstractUserInvoke userInvoke;

    protected AbstractOrgInvoke orgInvoke;

    /**
     * Order handler used for settlement write-back; initExtInvoke has no key for it, so it must
     * come from setOrderUpdateInvoke.
     */
    protected AbstractOrderInvoke orderUpdateInvoke;


    public Map<String, String> getExtInvokeMap() {
        return extInvokeMap;
    }

    public void setExtInvokeMap(Map<String, String> extInvokeMap) {
        this.extInvokeMap = extInvokeMap;
    }


    public static ITripService getInstance() {
        return null;
    }

    public AbstractLoginInvoke getLoginInvoke() {
        return loginInvoke;
    }

    public void setLoginInvoke(AbstractLoginInvoke loginInvoke) {
        this.loginInvoke = loginInvoke;
    }


    public AbstractCheckingInvoke getCheckingInvoke() {
        return checkingInvoke;
    }

    public void setCheckingInvoke(AbstractCheckingInvoke checkingInvoke) {
        this.checkingInvoke = checkingInvoke;
    }

    public AbstractInvoiceReceiveInvoke getInvoiceReceiveInvoke() {
        return invoiceReceiveInvoke;
    }

    public void setInvoiceReceiveInvoke(AbstractInvoiceReceiveInvoke invoiceReceiveInvoke) {
        this.invoiceReceiveInvoke = invoiceReceiveInvoke;
    }

    public AbstractInvoiceSendInvoke getInvoiceSendInvoke() {
        return invoiceSendInvoke;
    }

    public void setInvoiceSendInvoke(AbstractInvoiceSendInvoke invoiceSendInvoke) {
        this.invoiceSendInvoke = invoiceSendInvoke;
    }

    public AbstractOrderInvoke getOrderInvoke() {
        return orderInvoke;
    }

    public void setOrderInvoke(AbstractOrderInvoke orderInvoke) {
        this.orderInvoke = orderInvoke;
    }

    public AbstractTripReqBillInvoke getTripReqBillInvoke() {
        return tripReqBillInvoke;
    }

    public void setTripReqBillInvoke(AbstractTripReqBillInvoke tripReqBillInvoke) {
        this.tripReqBillInvoke = tripReqBillInvoke;
    }


    public AbstractUserInvoke getUserInvoke() {
        return userInvoke;
    }

    public void setUserInvoke(AbstractUserInvoke userInvoke) {
        this.userInvoke = userInvoke;
    }

    public AbstractOrgInvoke getOrgInvoke() {
        return orgInvoke;
    }

    public void setOrgInvoke(AbstractOrgInvoke orgInvoke) {
        this.orgInvoke = orgInvoke;
    }

    public AbstractOrderInvoke getOrderUpdateInvoke() {
        return orderUpdateInvoke;
    }

    public void setOrderUpdateInvoke(AbstractOrderInvoke orderUpdateInvoke) {
        this.orderUpdateInvoke = orderUpdateInvoke;
    }

    /**
     * 人员同步
     *
     * @return
     */
    public String synUserToTrip(Object... operateOptions) {
        // Options are forwarded unchanged, and the handler's return value becomes the result.
        return userInvoke.execute(operateOptions);
    }

    /**
     *部门同步
     *
     * @return
     */
    public String synOrgToTrip() {
        // Sets no params here, so the run uses whatever state orgInvoke already holds, for example
        // params left by an earlier synOrgToTrip(param) call.
        return orgInvoke.execute();
    }

    /**
     *部门同步
     *
     * @param param
     * @return
     */
    public String synOrgToTrip(Map<String, Object> param) {
        orgInvoke.setParams(param);
        return orgInvoke.execute();
    }

    /**
     *单点登录
     *
     * @param param
     */
    public void login(Map<String, Object> param) {
        // Parameters go through setParam and then execute runs; nothing is returned to the caller.
        loginInvoke.setParam(param);
        loginInvoke.execute();
    }

    /**
     *登录链接
     *
     * @param param
     * @return
     */
    public String loginUrl(Map<String, Object> param) {
        // Uses the same handler as login but calls login() to obtain the link instead of running
        // execute.
        loginInvoke.setParam(param);
        return loginInvoke.login();
    }

    /**
     * 申请单同步
     *
     * @param billId 申请单Id
     */
    public String synReqbillToTrip(Object billId, String status) {
        // Builds a new map on each call, with the bill id under "billId" and the requested status
        // under "syncStatus".
        Map<String, Object> reqParams = Maps.newHashMap();
        reqParams.put("billId", billId);
        reqParams.put("syncStatus", status);

        tripReqBillInvoke.setParams(reqParams);
        return tripReqBillInvoke.execute();
    }

    /**
     * 企易用车单同步
     *
     * @param billId 用车单Id
     */
    public String synDilyVehicleToTrip(Object billId, String status) {
        // Built the same way as in synReqbillToTrip but handed to the vehicle bill handler.
        Map<String, Object> reqParams = Maps.newHashMap();
        reqParams.put("billId", billId);
        reqParams.put("syncStatus", status);

        dailyVehicleBillInvoke.setParams(reqParams);
        return dailyVehicleBillInvoke.execute();
    }

    /**
     *
     * 从商旅平台同步订单信息
     */
    public String synOrderFromTrip(Map<String, ? extends Object> param) throws Exception{
        this.orderInvoke.setParams(param);
        // The return value of execute is discarded; "200" comes back whenever execute finishes
        // without throwing, so failures reach the caller only as exceptions.
        this.orderInvoke.execute();
        return "200";
    }

    /**
     *
     * 从商旅平台同步影像信息
     */
    public String synImageFromTrip(Map<String, ? extends Object> param) throws Exception{
        this.imageInvoke.setParams(param);
        // Same pattern as the order sync: the constant "200" unless execute throws.
        this.imageInvoke.execute();
        return "200";
    }

    /**
     *
     *  从商旅平台同步核算单信息
     */
    public String synSettlementsFromTrip(Map<String, ? extends Object> param) throws Exception{
        this.checkingInvoke.setParams(param);
        // The result of execute is again ignored, and the fixed "200" is returned.
        this.checkingInvoke.execute();
        return "200";
    }

    /**
     *
     *  单据推送到商旅平台
     * @param billpk
     */
    public String sendInvoiceRequest(Object[] billpk) {
        // The whole pk array goes to the handler as its single pk object.
        this.invoiceSendInvoke.setPk(billpk);
        this.invoiceSendInvoke.execute();
        return "200";
    }

    /**
     *
     * 获取单据信息
     */
    public String getInvoiceDetail(Map<String, List<Object>> param) throws TripException {
        this.invoiceReceiveInvoke.setParams(param);
        // Whatever execute returns is ignored; an exception from it propagates, and otherwise the
        // caller gets "200".
        this.invoiceReceiveInvoke.execute();

        return "200";
    }

    /**
     * 核算单信息回传订单结算
     */
    public String getOrderUpdateFromTripSettel(Map<String, ? extends Object> param) throws Exception{
        this.orderUpdateInvoke.setParams(param);
        // orderUpdateInvoke must already be set through its setter, because initExtInvoke never
        // creates it.
        this.orderUpdateInvoke.execute();

        return "200";
    }

    public void initExtInvoke(String tripName) {
        // The map is loaded for tripName only when none exists yet. A map given through
        // setExtInvokeMap, or one from an earlier call, takes precedence, and tripName is then
        // ignored.
        if (extInvokeMap == null) {
            extInvokeMap = TripCommonUtil.initExtInvokeMap(tripName);
        }

        // A null or empty map leaves every handler as it is.
        if (extInvokeMap != null && extInvokeMap.size() > 0) {
            // Each key with a non-blank class name replaces the current handler with a new
            // instance of that class, and an absent or blank key keeps the existing one. A class
            // that is not of the expected handler type fails at the cast with ClassCastException.
            if (extInvokeMap.get("userInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("userInvoke"))) {
                this.userInvoke = (AbstractUserInvoke) TripClassUtil.getNewInstance(extInvokeMap.get("userInvoke"));
            }

            if (extInvokeMap.get("orgInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("orgInvoke"))) {
                this.orgInvoke = (AbstractOrgInvoke) TripClassUtil.getNewInstance(extInvokeMap.get("orgInvoke"));
            }
            if (extInvokeMap.get("loginInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("loginInvoke"))) {
                this.loginInvoke =(AbstractLoginInvoke) TripClassUtil.getNewInstance(extInvokeMap.get("loginInvoke"));
            }
            if (extInvokeMap.get("tripReqBillInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("tripReqBillInvoke"))) {
                this.tripReqBillInvoke = (AbstractTripReqBillInvoke)TripClassUtil.getNewInstance(extInvokeMap.get("tripReqBillInvoke"));
            }
            if (extInvokeMap.get("dailyVehicleBillInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("dailyVehicleBillInvoke"))) {
                this.dailyVehicleBillInvoke = (AbstractDailyVehicleBillInvoke)TripClassUtil.getNewInstance(extInvokeMap.get("dailyVehicleBillInvoke"));
            }
            if (extInvokeMap.get("orderInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("orderInvoke"))) {
                this.orderInvoke = (AbstractOrderInvoke)TripClassUtil.getNewInstance(extInvokeMap.get("orderInvoke"));
            }
            if (extInvokeMap.get("imageInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("imageInvoke"))) {
                this.imageInvoke = (AbstractImageInvoke)TripClassUtil.getNewInstance(extInvokeMap.get("imageInvoke"));
            }
            if (extInvokeMap.get("checkingInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("checkingInvoke"))) {
                this.checkingInvoke = (AbstractCheckingInvoke)TripClassUtil.getNewInstance(extInvokeMap.get("checkingInvoke"));
            }
            if (extInvokeMap.get("invoiceSendInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("invoiceSendInvoke"))) {
                this.invoiceSendInvoke = (AbstractInvoiceSendInvoke)TripClassUtil.getNewInstance(extInvokeMap.get("invoiceSendInvoke"));
            }
            if (extInvokeMap.get("invoiceReceiveInvoke") != null && StringUtils.isNotBlank(extInvokeMap.get("invoiceReceiveInvoke"))) {
                this.invoiceReceiveInvoke = (AbstractInvoiceReceiveInvoke)TripClassUtil.getNewInstance(extInvokeMap.get("invoiceReceiveInvoke"));
            }
        }

    }
}
