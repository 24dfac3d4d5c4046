/*
 * Runs the loan write-off list on a mobile reimbursement bill. A header tap shows or hides the
 * entry, and a row tap opens a per-row edit page chosen by bill type. closedCallBack writes the
 * page's returned amounts into that row and recomputes the totals. getEntryIdentifier and
 * getShowFormId map the bill's entity id the same way, and each throws for unknown bill types.
 * Public and daily bills use the "writeoffmoney" entry and trip bills use "clearloanentry". Row
 * deletions in "writeoffmoney" also recompute the amounts and the total.
 */
package kd.fi.er.formplugin.daily.mobile.common;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.daily.mobile.reimburse.propertychange.DailyReimbursePropChange;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;
import kd.fi.er.formplugin.mobile.ErReimburseUpRequestMobPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 借款核销列表界面插件
 */
public class WriteOffEntryMobPlugin extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {


    /**
     * closedCallBack compares the returned action id with these same constants to decide how to
     * apply the edit page's result.
     */
    private static final String TRIP_REIM_WRITEOFF_FORM_ID = "er_tripreim_writeoff_mb";
    private static final String PUBIC_REIM_WRITEOFF_FORM_ID = "er_pubreim_writeoff_mb";
    private static final String DAILY_REIM_WRITEOFF_FORM_ID = "er_dailyreim_writeoff_mb";

    private static final String WRITE_OFF_MONEY_FLEX_HEAD = "writeoffmoneyflexhead";
    /**
     * Expanded/collapsed state of this view, kept in the page cache; it flips on each header tap.
     */
    private boolean SHOW_WRITE_OFF_ENTRY = false;
    private static final Log logger = LogFactory.getLog(WriteOffEntryMobPlugin.class);

    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        String entryIdentifier = this.getEntryIdentifier();
        AbstractGrid expenseGrid = this.getView().getControl(entryIdentifier);
        if (expenseGrid != null) {
            expenseGrid.addRowClickListener(this);
        } else {
            logger.info("Grid {} doesn't exist.", entryIdentifier);
        }
        // The header control toggles the entry's visibility in click.
        addClickListeners(WRITE_OFF_MONEY_FLEX_HEAD);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if (StringUtils.equals(WRITE_OFF_MONEY_FLEX_HEAD, key)) {
            // The field is reassigned from the page cache on every tap, so the cached string, not
            // the field, carries the state between requests.
            SHOW_WRITE_OFF_ENTRY = !Boolean.parseBoolean(this.getPageCache().get("showWriteOffEntry"));
            this.getPageCache().put("showWriteOffEntry", String.valueOf(SHOW_WRITE_OFF_ENTRY));
            // The visibility follows the flag, so the first tap in a view shows the entry.
            this.getView().setVisible(SHOW_WRITE_OFF_ENTRY, getEntryIdentifier());
        }
    }

    @Override
    public void afterCreateNewData(EventObject event) {
        super.afterCreateNewData(event);
        writeOffPageRules();
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs event) {
        super.afterAddRow(event);
        writeOffPageRules();
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs event) {
        super.afterDeleteRow(event);
        String entryName = event.getEntryProp().getName();
        // Only deletions from "writeoffmoney" recompute here, so removing a trip bill's
        // "clearloanentry" row skips this block.
        if ("writeoffmoney".equals(entryName)) {
            //删除核销行后，重新计算所有行预计还款金额（含本次核销额）
            DailyReimbursePropChange.refreshWriteOffAmount(this.getModel());
            // Per-row write-off amounts are refreshed first, and the receive amounts then follow
            // the company's write-off type.
            WriteOffMoneyUtils.refreshReceiveAmount(this.getModel(), getWriteOffType(), this.getView());
            //当前单已核销总金额=所有行本次核销金额
            BigDecimal totalWriteOffAmount =
                    AmountUtils.getEntryAmount(this.getModel(), "writeoffmoney", "curraccloanamount");
            // The total is the sum of "curraccloanamount" over all remaining rows, e.g. rows of
            // 100 and 50 give 150.
            this.getModel().setValue("totalaccloanamount", totalWriteOffAmount);
            CommonUtilHelper.setWriteOffAmountLable(this.getModel(), this.getView());
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        writeOffPageRules();
    }

    private void writeOffPageRules() {

    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        CardEntry source = (CardEntry)evt.getSource();
        String identifier = this.getEntryIdentifier();
        // Taps on any other card entry are ignored.
        if (identifier.equals(source.getEntryKey())) {
            Map<String, Object> showParams = new HashMap<>();
            Map<String, Object> customParams = new HashMap<>();
            int rowIndex = evt.getRow();
            customParams.put("index", rowIndex);
            // The entry key goes along with the index, so the edit page knows whether to read
            // "writeoffmoney" or "clearloanentry".
            customParams.put("entryIdentifier",identifier);
            ShowPageUtils.setFormStatusToCustomParam(customParams, this.getView());
            showParams.put("customParam", customParams);
            showParams.put("appId", "exp");
            showParams.put("formId", getShowFormId());
            showParams.put("formType", "6");
            // 是否刷新原单据视图
            showParams.put("needCallBack", Boolean.TRUE);
            // Subclasses get the finished map here and may add or overwrite parameters before the
            // page opens.
            doParamMap(showParams);
            ShowPageUtils.showPage(showParams, this);
        }
    }

    /*
         获取核销单据体标识
     */
    private String getEntryIdentifier() {
        String entityId = this.getView().getEntityId();
        if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            return "writeoffmoney";
        }
        if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
            return "writeoffmoney";
        }
        if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            return "clearloanentry";
        }
        throw new IllegalStateException(String.format("Invalid entity id : %s", entityId));
    }

    /**
     * Overridable hook that is empty by default and is called with the complete show-parameter map
     * just before showPage.
     */
    protected void doParamMap(Map<String, Object> paramMap) {}

    /**
     * The branches follow getEntryIdentifier's order, so each bill type's form id stays paired
     * with its entry key.
     */
    private String getShowFormId() {
        String entityId = this.getView().getEntityId();
        if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            return PUBIC_REIM_WRITEOFF_FORM_ID;
        }
        if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
            return DAILY_REIM_WRITEOFF_FORM_ID;
        }
        if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            return TRIP_REIM_WRITEOFF_FORM_ID;
        }
        throw new IllegalStateException(String.format("Invalid entity id : %s", entityId));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        Object returnData = closedCallBackEvent.getReturnData();

        // Daily and public bills share one result format: a "rowIndex" and a "data" collection
        // whose first element holds the edited amounts.
        if (DAILY_REIM_WRITEOFF_FORM_ID.equals(actionId) || PUBIC_REIM_WRITEOFF_FORM_ID.equals(actionId)) {
            Map<String, Object> returnMap = (Map)returnData;
            Integer rowIndex = (Integer)returnMap.get("rowIndex");
            DynamicObjectCollection data = (DynamicObjectCollection)returnMap.get("data");
            // A valid row index and at least one returned row are both required; otherwise only
            // the visibility refresh at the end of this branch runs.
            if (rowIndex != null && rowIndex != -1 && data != null && !data.isEmpty()) {
                String writeOffType = getWriteOffType();
                // The original loan amount is copied back only when the company uses the ORGI_WO
                // type, while the current write-off amount is always copied.
                if (WriteOffTypeEnum.ORGI_WO.getValue().equals(writeOffType)) {
                    this.getModel().setValue("accloanamount", data.get(0).get("accloanamount"), (int)rowIndex);
                }
                Object curLoanAmount = data.get(0).get("curraccloanamount");
                this.getModel().setValue("curraccloanamount", curLoanAmount, (int)rowIndex);
                //计算预计核销
                WriteOffMoneyUtils.curCheckLoanAmountChange(curLoanAmount, rowIndex, writeOffType, this.getModel(), this.getView());
                CommonUtilHelper.setWriteOffAmountLable(this.getModel(), this.getView());
            }
            // This runs whether or not a row came back, so the entry's visibility is refreshed
            // even when the page closes without data.
            ErReimburseUpRequestMobPlugin.hiddenOrShowWriteOff(this.getModel(), this.getView(), false);
        }

        if (TRIP_REIM_WRITEOFF_FORM_ID.equals(actionId)) {
            Map<String, Object> returnMap = (Map)returnData;
            Integer rowIndex = (Integer)returnMap.get("rowIndex");
            DynamicObjectCollection data = (DynamicObjectCollection)returnMap.get("data");
            if (rowIndex != null && rowIndex != -1 && data != null && !data.isEmpty()) {
                this.getModel().setValue("loanclearoriamount", data.get(0).get("loanclearoriamount"), (int)rowIndex);
                this.getModel().setValue("loanclearamount", data.get(0).get("loanclearamount"), (int)rowIndex);
            }

            // The total is read after the row update, e.g. rows of 200 and 300 give 500, and it is
            // written to "checkloanamount" after the pay amounts are refreshed.
            BigDecimal totalClearLoanAmount;
            totalClearLoanAmount = AmountUtils.getEntryAmount(this.getModel(), "clearloanentry", "loanclearamount");

            //计算预计还款和付款金额
            AmountChangeUtil.refreshPayAmount(this.getView(),this.getModel(), (String) this.getModel().getValue("loanchecktype"));
            this.getModel().setValue("checkloanamount", totalClearLoanAmount);
            ErReimburseUpRequestMobPlugin.hiddenOrShow(this.getModel(), this.getView(), false,
                    "clearloanentry", "lab_done_writeoff", "lab_delete_writeoff", "image_delete_writeoff");
        }

    }

    /**
     * The result defaults to CURR_WO and is replaced by the company's configured check type when a
     * company object is set. A null or empty setting logs a warning and falls back to CURR_WO, so
     * callers never receive null.
     */
    private String getWriteOffType() {
        String woType = WriteOffTypeEnum.CURR_WO.getValue();
        Object company = this.getModel().getValue("company");
        if (company instanceof DynamicObject) {
            long companyid = Long.parseLong(((DynamicObject)company).getPkValue().toString());
            // 取核销方式
            woType = (String)ErCommonUtils.getLoanCheckType(companyid);
            if (woType == null || woType.isEmpty()) {
                logger.warn(String.format("公司 {%s}：未设置核销方式", ((DynamicObject)company).getPkValue()));
                woType = WriteOffTypeEnum.CURR_WO.getValue();
            }
        }
        return woType;
    }
}
