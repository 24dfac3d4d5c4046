/*
 * Lets the mobile reimbursement form pull earlier apply and loan bills in as write-offs. An add
 * control opens a floating selection list, and the rows picked there come back through
 * closedCallBack, which draws them into the writeoffapply and writeoffmoney card entries. The
 * edit-mode toggles, the bind step and the draw step all go through hiddenOrShow, which swaps the
 * done and delete labels and sets each row's delete icon. They also go through
 * calculateTotalApplyAmount, which writes the formatted expebalanceamount total into a label.
 * Deleting an apply row is intercepted so that all rows of that source apply bill are removed,
 * along with writeoffmoney rows for the loan bills tracked downstream of it.
 */
package kd.fi.er.formplugin.mobile;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.IBillPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.utils.AmountFormatsUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.formplugin.botp.up.service.BotpDrawServiceStdImpl;
import kd.fi.er.formplugin.botp.up.service.IBotpDrawService;
import kd.fi.er.formplugin.daily.mobile.common.ExpenseEntryMobPlugin;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;

public class ErReimburseUpRequestMobPlugin extends AbstractMobFormPlugin implements IBillPlugin{

    /**
     * Keys for the two kinds of draw source; getSourceEntity turns them into source entity
     * numbers.
     */
    private static final String LOAN="loan";
    private static final String APPLY="apply";


    /**
     * Used both as the form id of the selection list and as the close-callback action id, so
     * closedCallBack can recognise its own return.
     */
    private static final String fromId="er_reimbursebill_upreq_mb";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The first group of controls serves the apply write-off entry and the second serves the
        // loan write-off entry; click dispatches on these keys.
        this.addClickListeners(new String[]{"flex_add_apply","vectorap_add_apply","lab_delete_offapply","lab_done_offapply"});
        this.addClickListeners(new String[]{"flex_arow11","vectorap11","lab_delete_writeoff","lab_done_writeoff"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if("vectorap_add_apply".equals(key)||"flex_add_apply".equals(key)){
            openUpBillList(APPLY);
        }else if("flex_arow11".equals(key)||"vectorap11".equals(key)){
            openUpBillList(LOAN);
        }else if("lab_delete_offapply".equals(key)){
            // The delete label puts the entry into edit mode (show=true), and the done label below
            // takes the entry out of it again.
            hiddenOrShowApply(this.getModel(),this.getView(),true);
        }else if("lab_done_offapply".equals(key)){
            hiddenOrShowApply(this.getModel(),this.getView(),false);
        }else if("lab_delete_writeoff".equals(key)){
            hiddenOrShowWriteOff(this.getModel(),this.getView(),true);
        }else if("lab_done_writeoff".equals(key)){
            hiddenOrShowWriteOff(this.getModel(),this.getView(),false);
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // A new apply row starts with its delete icon hidden, to match the non-edit state; rows
        // added to other entries are left as they are.
        if(e.getEntryProp().getName().equals("writeoffapply")){
            int insertRow = e.getInsertRow();
            CardEntry accountCard = this.getControl("writeoffapply");
            accountCard.setChildVisible(false,insertRow,new String[]{"image_delete_apply"});
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Returns from any other form opened by this plugin are ignored.
        if (fromId.equals(closedCallBackEvent.getActionId())) {
            Object returnData = closedCallBackEvent.getReturnData();

            Map<String, ListSelectedRowCollection> resultMap = null;
            // The return data is either a map of collections keyed by form id or a single
            // collection. A single collection is filed under the form id of its first row, and a
            // null or empty one ends the callback here.
            if(returnData instanceof Map)
            {
                resultMap = (Map<String,ListSelectedRowCollection>)closedCallBackEvent.getReturnData();
            }
            else
            {
                ListSelectedRowCollection collection = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
                if (collection == null || collection.size() == 0) {
                    return;
                }
                resultMap = new HashMap<>();
                resultMap.put(collection.get(0).getFormID(),collection);
            }

            // Each form id's selection is drawn separately, and the resulting entities are
            // gathered into one list for painting.
            IBotpDrawService drawService = new BotpDrawServiceStdImpl(getModel(), getView());
            List<DynamicObject> dataEntitysDyn = new ArrayList<>();
            for(Map.Entry<String, ListSelectedRowCollection> bill : resultMap.entrySet()) {
                List<DynamicObject> drawResult = drawService.draw(bill);
                dataEntitysDyn.addAll(drawResult);
            }
            // The view is refreshed only if something was drawn. Money is painted, both entries
            // and the fee rows leave edit mode, then the total and amounts are recomputed.
            if(!dataEntitysDyn.isEmpty()) {
                drawService.paintWriteOffMoney(dataEntitysDyn);
                hiddenOrShowApply(this.getModel(), this.getView(), false);
                hiddenOrShowWriteOff(this.getModel(), this.getView(), false);
                hiddenOrShowFee(false);
                calculateTotalApplyAmount();
                ExpenseEntryMobPlugin.refreshAmount(this.getModel(), this.getView());
                getView().updateView("writeoffmoney");
            }
            // Expense page rules run whenever expense rows exist, even if this draw added nothing.
            if(getModel().getEntryRowCount("expenseentryentity")>0){
                CommonViewControlUtil.expensePageRules(this.getModel(),this.getView());
            }
        }
    }

    /**
     * Adds up expebalanceamount over every apply row; for example, 100.00 and 50.50 give 150.50,
     * shown with the currency sign at amtprecision decimals. An empty entry gives zero, and
     * without a currency the label is not touched.
     */
    private void calculateTotalApplyAmount(){
        DynamicObjectCollection writeoffapplys = getModel().getDataEntity().getDynamicObjectCollection("writeoffapply");
        BigDecimal totalApplyAmount = BigDecimal.ZERO;
        for (DynamicObject d:writeoffapplys) {
            totalApplyAmount = totalApplyAmount.add(d.getBigDecimal("expebalanceamount"));
        }
        Label label  = this.getView().getControl("label_offapply_amount");
        DynamicObject currency = (DynamicObject) this.getModel().getDataEntity().get("currency");
        if(currency==null){
            return;
        }
        String sign = currency.getString("sign");
        int amtprecision = currency.getInt("amtprecision");
        if(label!=null){
            label.setText(AmountFormatsUtil.getLabelAmountAfterFormat(sign,totalApplyAmount,amtprecision));
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // On every bind both entries start in non-edit mode and the label total is rebuilt from
        // the loaded rows.
        hiddenOrShowApply(this.getModel(),this.getView(),false);
        hiddenOrShowWriteOff(this.getModel(),this.getView(),false);
        calculateTotalApplyAmount();
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // The approved amounts are recomputed before the total. The reimbursed columns of every
        // remaining row are then redrawn from the model.
        if(e.getEntryProp().getName().equals("writeoffapply")){
            WriteOffMoneyUtils.changeApproveAmount(getModel());
            calculateTotalApplyAmount();
            int writeoffapplyEntrySize = getModel().getEntryRowCount("writeoffapply");
            for(int i=0; i<writeoffapplyEntrySize; i++){
                getView().updateView("reimbursedamount",i);
                getView().updateView("reimbursedcurramount",i);
            }
        }
    }

    /**
     * When the whole apply entry is cleared, only the label total needs recomputing.
     */
    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
        if(e.getEntryProp().getName().equals("writeoffapply")){
            calculateTotalApplyAmount();
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        // Only the apply entry's delete operation is taken over here; other operations run as
        // usual.
        if ((source instanceof DeleteEntry) && "deleteentryoffapply".equalsIgnoreCase(operateKey)) {
            int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("writeoffapply");
            DynamicObject entryRowEntity = getModel().getEntryRowEntity("writeoffapply", entryCurrentRowIndex);
            // With no current row there is nothing to match, and the default delete goes ahead.
            if (entryRowEntity != null) {
                // 只删除指定单据（子单据）, 默认行为删除行
                args.setCancel(true);
                Object sourceApplyBillId = entryRowEntity.get("sourceapplybillid");
                // 删除报销单关联的核销事前申请，并同步删除其下游借款单对应的核销金额分录
                deleteEntryBySourceBillId("writeoffapply", "sourceapplybillid", sourceApplyBillId);
                // Looks up the loan bills created downstream of this apply bill. The stored source
                // id must be a numeric string, because it is cast and parsed here.
                Map<String, HashSet<Long>> findTargetBills = BFTrackerServiceHelper.findTargetBills("er_dailyapplybill",
                        new Long[]{Long.valueOf((String) sourceApplyBillId)});
                HashSet<Long> hashSet = findTargetBills.get("er_dailyloanbill");
                // A null set means no downstream loan bills, so only the apply rows are removed.
                if (hashSet != null) {
                    for (Long sourcebillid : hashSet) {
                        // 删除借款单对应的核销金额分录
                        sourceApplyBillId = sourcebillid;
                        deleteEntryBySourceBillId("writeoffmoney", "sourcebillid", sourceApplyBillId);
                    }
                }
                // Runs once, after both kinds of rows are gone, so the approved amounts reflect
                // the final entries.
                WriteOffMoneyUtils.changeApproveAmount(getModel());
            }
        }
    }

    /**
     * Collects the matching indexes first and deletes them in one call, so the scan never sees
     * shifted rows. A row matches only if its field holds a string equal to the id's text. For
     * example, id 1001 with "1001" in rows 0 and 2 deletes rows [0, 2].
     */
    private void deleteEntryBySourceBillId(String entryName, String sourcebillName, Object sourcebillid) {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryName);
        List<Integer> deleteIndex = Lists.newArrayList();
        for (int i = 0; i < entryEntity.size(); i++) {
            if (sourcebillid.toString().equals(entryEntity.get(i).get(sourcebillName))) {
                deleteIndex.add(i);
            }
        }
        if (!deleteIndex.isEmpty()) {
            this.getModel().deleteEntryRows(entryName, deleteIndex.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    /**
     * Passes the applier, org, currency and company keys and the write-off type. It also passes,
     * under ids, the source entry ids already present for the chosen source.
     */
    private void openUpBillList(String drawSourceType){
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(fromId);
        showParameter.getOpenStyle().setShowType(ShowType.Floating);// 弹出
        Map<String,Object> customParams = new HashMap<>();
        Long companyId = ErCommonUtils.getPk(this.getModel().getValue("company"));
        customParams.put("applierId",ErCommonUtils.getPk(this.getModel().getValue("applier")));
        customParams.put("orgId",ErCommonUtils.getPk(this.getModel().getValue("org")));
        customParams.put("currency",ErCommonUtils.getPk(this.getModel().getValue("currency")));
        customParams.put("companyId",companyId);
        customParams.put("writeofftype",getModel().getValue("writeofftype"));
        String sourceEntity = getSourceEntity(drawSourceType);
        customParams.put("drawSourceEntity",sourceEntity);
        customParams.put("ids",getExistIds(sourceEntity));
        showParameter.setCustomParams(customParams);
        // The callback action id is fromId, which is what closedCallBack checks for.
        showParameter.setCloseCallBack(new CloseCallBack(this, showParameter.getFormId()));
        this.getView().showForm(showParameter);
    }

    /**
     * Takes the entity string from getSourceEntity. Apply bills read sourceapplyentryid from
     * writeoffapply, and both loan variants read sourceentryid from writeoffmoney. Any other
     * value, including null, returns null.
     */
    private List<Long> getExistIds(String drawSourceType) {
        if ("er_dailyapplybill".equals(drawSourceType)) {
            DynamicObjectCollection writeoffapplys = this.getModel().getEntryEntity("writeoffapply");
            return writeoffapplys.stream().map(e -> e.getLong("sourceapplyentryid")).collect(Collectors.toList());
        } else if ("er_dailyloanbill".equals(drawSourceType)) {
            DynamicObjectCollection writeoffapplys = this.getModel().getEntryEntity("writeoffmoney");
            return writeoffapplys.stream().map(e -> e.getLong("sourceentryid")).collect(Collectors.toList());
        } else if ("er_dailyloanbill,er_tripreqbill".equals(drawSourceType)) {
            DynamicObjectCollection writeoffapplys = this.getModel().getEntryEntity("writeoffmoney");
            return writeoffapplys.stream().map(e -> e.getLong("sourceentryid")).collect(Collectors.toList());
        }

        return null;
    }

    /**
     * LOAN depends on the bill type: a public reimbursement bill draws loan bills only, while any
     * other bill gets the comma-joined loan and trip-request pair.
     */
    private String getSourceEntity(String drawSourceType) {
        if(APPLY.equals(drawSourceType)){
            return "er_dailyapplybill";
        }else if(LOAN.equals(drawSourceType)){
            String billType = getModel().getDataEntity(true).getDynamicObjectType().getName();
            if(ErEntityTypeUtils.isPublicReimburseBill(billType)){
                return "er_dailyloanbill";
            }else{
                return "er_dailyloanbill,er_tripreqbill";
            }
        }
        return null;
    }

    private void hiddenOrShowApply(IDataModel model, IFormView view, boolean show) {
        hiddenOrShow(model,view,show,"writeoffapply","lab_done_offapply","lab_delete_offapply","image_delete_apply");
    }

    public static void hiddenOrShowWriteOff(IDataModel model, IFormView view, boolean show) {
        hiddenOrShow(model, view,show,"writeoffmoney","lab_done_writeoff","lab_delete_writeoff","image_delete_writeoff");
    }

    /**
     * Does nothing if the model has no such entry property. show=true shows the done label, hides
     * the delete label and shows every row's delete icon; false does the reverse. Only rows that
     * exist at call time are covered.
     */
    public static void hiddenOrShow(IDataModel model, IFormView view, boolean show,
                              String entryName,String labDoneName,String labDeleteName,String imageDelName) {
        if(model.getProperty(entryName)==null){
            return;
        }
        int accountEntrySize = model.getEntryRowCount(entryName);
        CardEntry accountCard = view.getControl(entryName);
        if (show) {
            view.setVisible(Boolean.TRUE, new String[]{labDoneName});
            view.setVisible(Boolean.FALSE, new String[]{labDeleteName});
        } else {
            view.setVisible(Boolean.FALSE, new String[]{labDoneName});
            view.setVisible(Boolean.TRUE,  new String[]{labDeleteName});
        }
        for (int rowIndex = 0; rowIndex < accountEntrySize; rowIndex++) {
            accountCard.setChildVisible(show, rowIndex, new String[]{imageDelName});
        }
    }

    /**
     * Sets only the account rows' delete icons, leaving the labels alone.
     */
    private void hiddenOrShowFee(boolean show){
        int accountEntrySize = this.getModel().getEntryRowCount("accountentry");
        CardEntry accountCard = this.getControl("accountentry");

        for (int rowIndex = 0; rowIndex < accountEntrySize; rowIndex++) {
            accountCard.setChildVisible(show, rowIndex, new String[]{"imageaccount_delete"});
        }
    }
}
