/*
 * List plugin for trip request bills that screens toolbar actions before they run. The new button
 * first opens a modal chooser. closedCallBack puts its loan choice in the page cache only around
 * the new invocation, so that beforeShowBill can mark the opened bill as a loan request. Before
 * pushing downstream bills, it loads the selected requests and blocks the push in two cases: a
 * request already has reimbursements while its company parameter is 0, or travel orders are still
 * unused. Trip change is first cancelled to ask for confirmation, then re-invoked with a flag that
 * lets it pass.
 */
package kd.fi.er.formplugin.web;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.botp.Push;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.dailybiz.TripNotReimbursedOrderUtil;
import kd.fi.er.business.utils.BillRelateUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripReimburseTypeControlUtils;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;

import org.apache.commons.lang3.BooleanUtils;

/**
 * 差旅申请单列表
 */
public class TripReqBillList extends CoreBaseBillList {
	
	/**
	 * Name of the operate-option variable set when tripchange is re-invoked after the user
	 * confirms. beforeDoOperation looks for it so the confirmation is not shown a second time.
	 */
	private static final String CONFIRM_AFTERTRIPCHANGE = "confrimtripchange";
	
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        String itemKey = evt.getItemKey();
        if ("baritemap".equals(itemKey)) {
            // While closedCallBack holds the chooser's isloan result in the page cache, the item
            // is not intercepted again and runs normally.
            if (getPageCache().get("isloan") != null) {
                return;
            }
            // closedCallBack reacts to action id er_tripreqadd and reads isloan from the data the
            // chooser returns.
            FormModel formModel = new FormModel("er_tripreqadd",
				ResManager.loadKDString("出差申请单", "TripReqBillList_0", "fi-er-formplugin", new Object[0]), "1", true);
		    formModel.setShowType(ShowType.Modal);
			ShowPageUtils.showPage(formModel,this);
			// Cancelling stops the item's default handling, so only the chooser opens.
			evt.setCancel(true);
        }

        // 推拉下游单据时， 初步校验差旅申请单
        if ("bar_pushpay".equals(itemKey)) {
            // 获取选中的差旅申请单
            BillList billList = getControl("billlistap");
            ListSelectedRowCollection selectedRows = billList.getSelectedRows();
            // With nothing selected, no check runs and the push is not cancelled here.
            if (selectedRows.size() == 0) {
                return;
            }
            
            // 查询出被选中差旅申请单关键信息
            Object[] billsId = selectedRows.stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();

            // isloan, billno and company are read below. The per-bill map built next uses company
            // id 0L when company is empty, and keeps the first value if a primary key repeats.
            String tripreqbillProperties = String.join(",", "isloan", "tripentry.id", "billno", "istravelers", "company");
            // 加载选中单据
            DynamicObject[] tripreqbillsInfo = BusinessDataServiceHelper.load("er_tripreqbill", tripreqbillProperties,
                new QFilter[] {new QFilter("id", "in", billsId)});

            // 每张申请单对应其公司的 reqbilltoreimbursecount 参数
            Map<Object, Integer> reqToReimburseMap = Arrays.stream(tripreqbillsInfo)
                .collect(Collectors.toMap(key -> key.getPkValue(), key -> SystemParamterUtil.getloancheckparam(Optional
                    .ofNullable(ErCommonUtils.getPk(key.getDynamicObject("company"))).orElseGet(() -> 0L),
                    "reqbilltoreimbursecount"), (a, b) -> a));

            // With exactly one selected bill, a zero parameter plus an existing reimbursement, as
            // reported by BillRelateUtils.existReimburse, cancels the push and skips every later
            // check.
            if(tripreqbillsInfo.length == 1) {
            	// 选择一张申请单的情况
                int reqbilltoreimbursecount = SystemParamterUtil.getloancheckparam(Optional.ofNullable(ErCommonUtils.getPk(tripreqbillsInfo[0].getDynamicObject("company"))).orElseGet(() -> 0L),"reqbilltoreimbursecount");
            	if(reqbilltoreimbursecount == 0 && BillRelateUtils.existReimburse(tripreqbillsInfo[0], this.getView())) {
            		evt.setCancel(true);
            		return;
            	}
            }
            
            // 非借款申请单且公司参数为0时，判断是否已存在状态为 A 或 D 的报销单
            List<DynamicObject> reqExistReimburseBills = Arrays.stream(tripreqbillsInfo).filter(bill -> {
                // A bill is kept when it is not a loan request, its company parameter is 0, and
                // getExistReimburseBills for its id returns at least one bill in status A or D.
                // Example: bills 1 and 2 with parameters 0 and 3; only bill 1 can be kept, and
                // only if it has such a reimbursement. The map is re-scanned for every bill, so
                // the lookup repeats per bill.
                return !(bill.getBoolean("isloan")) && reqToReimburseMap.entrySet().stream()
                    .filter(entryset -> 0 == entryset.getValue() && BillRelateUtils
                        .getExistReimburseBills((Long) entryset.getKey()).stream()
                        .filter(key -> ("A".equals(key.getString("billstatus")) || "D".equals(key.getString("billstatus")))).count() >= 1)
                    .map(Map.Entry::getKey).collect(Collectors.toList()).contains(bill.getPkValue());
            }).collect(Collectors.toList());

            // Bill numbers are joined with commas, and the trailing comma is cut at lastIndexOf.
            // For example, "R1,R2," becomes "R1,R2". The list is non-empty here, so a comma is
            // always present.
            if (reqExistReimburseBills.size() >= 1) {
                StringBuilder sb = new StringBuilder();
                for (DynamicObject row : reqExistReimburseBills) {
                    sb.append(row.getString("billno"));
                    sb.append(",");
                }
                // No return follows, so the unused-order check below still runs and may show its
                // own tip as well.
                evt.setCancel(true);
                getView()
                    .showErrorNotification(String.format("%1$s%2$s%3$s",
                        ResManager.loadKDString("单据编号为：", "TripReqBillList_3", "fi-er-formplugin", new Object[0]),
                        sb.substring(0, sb.lastIndexOf(",")),
                	ResManager.loadKDString("出差申请单已经生成了下游单据，不能再次生成。", "TripReqBillList_4", "fi-er-formplugin", new Object[0])));
            }

            List<Object> reqBillList = Arrays.stream(tripreqbillsInfo).collect(Collectors.toList());

            // 存在未使用的商旅订单时不允许生成下游单据
            String warningStr = TripNotReimbursedOrderUtil.getNotUsedOrderWarningStrByReq(reqBillList);
            // A non-blank text means a selected request still has unused travel orders. The push
            // is cancelled and the text shown as a tip.
            if (StringUtils.isNotBlank(warningStr)) {
                evt.setCancel(true);
                getView().showTipNotification(warningStr);
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        super.closedCallBack(e);
        String actionId = e.getActionId();
        if ("er_tripreqadd".equals(actionId) && e.getReturnData() != null){
            Map returnData= (Map) e.getReturnData();
            Boolean isLoan = (Boolean) returnData.get("isloan");
            // The flag is stored as text and removed right after the new invocation, so a later
            // plain new does not reuse it.
            getPageCache().put("isloan",isLoan.toString());
            getView().invokeOperation("new");
            getPageCache().remove("isloan");
        }
    }
    
    @Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
		super.confirmCallBack(messageBoxClosedEvent);
		// Handles only the confirmation that beforeDoOperation raises with callback id tripchange.
		if ("tripchange".equals(messageBoxClosedEvent.getCallBackId())) {
            if (messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            	ListSelectedRowCollection selectedRows = this.getSelectedRows();
            	// The first selected row is the bill that is opened after a successful change.
            	Object selectId = selectedRows.get(0).getPrimaryKeyValue();
            	OperateOption operateOption = OperateOption.create();
                // With this variable set, beforeDoOperation lets the re-invoked tripchange run
                // instead of asking again.
                operateOption.setVariableValue(TripReqBillList.CONFIRM_AFTERTRIPCHANGE, "true");
                OperationResult operationResult = this.getView().invokeOperation(
                            "tripchange", operateOption);
                // Only on success is the changed bill opened, in a new main tab in edit status,
                // using the list's bill form id.
                if (operationResult.isSuccess()) {
                    // 进入详情页
                    BillShowParameter formShowParameter = new BillShowParameter();
                    formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    formShowParameter.setFormId(((ListShowParameter)this.getView().getFormShowParameter()).getBillFormId());
                    formShowParameter.setBillStatus(BillOperationStatus.EDIT);
                    formShowParameter.setPkId(selectId);
                    this.getView().showForm(formShowParameter);
                }   
            }
        }
	}
    
    @Override
	public void beforeShowBill(BeforeShowBillFormEvent e) {
		super.beforeShowBill(e);
		String isLoanStr = getPageCache().get("isloan");
		BillShowParameter billShowParameter = e.getParameter();
		Object billId =  billShowParameter.getPkId();
        // A null pk means a new bill. Boolean.parseBoolean gives false for a missing cache value,
        // so outside the chooser flow the caption stays unchanged.
        if(billId == null) {
        	boolean isLoan = Boolean.parseBoolean(isLoanStr);
            if (BooleanUtils.toBooleanDefaultIfNull(isLoan, false)) {
            	Map<String,Object> customParams = new HashMap<>();
            	customParams.put("isloan", Boolean.TRUE);
            	billShowParameter.setCustomParams(customParams);
            	billShowParameter.setCaption(ResManager.loadKDString("出差申请单(借)", "TripReqBillList_2", "fi-er-formplugin", new Object[0]));
            }
        }else {
        	// For an existing bill, its stored isloan flag decides. If no row is found or the flag
        	// is false, the parameter is left as is.
        	DynamicObject reqbill = QueryServiceHelper.queryOne(
					"er_tripreqbill", "isloan",new QFilter[] { new QFilter("id", "=", billId) });
        	if(reqbill != null && reqbill.getBoolean("isloan")) {
            	billShowParameter.setCustomParam("isloan", Boolean.TRUE);
            	billShowParameter.setCaption(ResManager.loadKDString("出差申请单(借)", "TripReqBillList_2", "fi-er-formplugin", new Object[0]));
        	}
        }
	}

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if(source instanceof Push){
            Push push = (Push) source;
            // 从出差申请单生成报销单的时候，设置报销单类型
            if(StringUtils.equals(push.getOperateKey(),"pushreimburse")){
                // The cast requires Long primary keys.
                List<Long> selectedIds = args.getListSelectedData().stream().map(data -> {
                    return (Long) data.getPrimaryKeyValue();
                }).collect(Collectors.toList());
                // A true result from companyIsSame cancels the push with the message that the
                // applicants' companies differ.
                if(TripReimburseTypeControlUtils.companyIsSame(selectedIds)){
                    this.getView().showMessage(ResManager.loadKDString("当前选择的出差申请单的申请人公司不一致，请重新选择。","TripReqBillList_5","fi-er-formplugin", new Object[0]));
                    args.setCancel(true);
                    return;
                }
                // The target reimbursement form id is computed from the selected requests and
                // handed to the push through the option variable botp_push_target_bill_formid.
                String formId = TripReimburseTypeControlUtils.getTripReqBillReimType(selectedIds,false);
                push.getOption().setVariableValue("botp_push_target_bill_formid",formId);
                TripReimburseTypeControlUtils.setTripReqBillReimType(selectedIds);
            }
        }else if("tripchange".equals(
                ((AbstractOperate) source).getOperateKey()) && !((FormOperate)source).getOption().tryGetVariableValue(
                TripReqBillList.CONFIRM_AFTERTRIPCHANGE, new RefObject())){
            // A tripchange without the confirm variable is cancelled and a confirmation shown.
            // confirmCallBack re-invokes it on Yes.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
                    "tripchange", this);
            String confirmTip = ResManager.loadKDString("行程变更后，数据无法恢复到原行程。是否确认变更？",
            		"TripReqBillList_6", "fi-er-formplugin", new Object[0]);
            this.getView().showConfirm(confirmTip, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            args.setCancel(true);
        }
    }
}
