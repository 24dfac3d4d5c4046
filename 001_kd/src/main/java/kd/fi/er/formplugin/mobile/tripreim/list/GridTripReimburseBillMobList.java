/*
 * Drives the mobile list of travel reimbursement bills, with two tabs grouping status codes that
 * are passed to the base list class through the constructor. A context-menu item opens a new bill
 * in the grid form. A click on a bill is intercepted in beforeShowBill, which opens an
 * approval-record form as a floating layer instead of the default bill form. That form carries the
 * bill id and the mobile form id chosen from the bill's billkind in getFormIdByBillPkId.
 */
package kd.fi.er.formplugin.mobile.tripreim.list;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.mobile.CoreBaseBillListNew;
import kd.fi.er.formplugin.mobile.MobileListStateInfo;
import kd.fi.er.formplugin.mobile.MultiLang;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅报销单移动端列表
 * 
 */
public class GridTripReimburseBillMobList extends CoreBaseBillListNew  implements RowClickEventListener {
    /**
     * Grid mobile form id, used both for creating a new bill and as the fallback form for existing
     * bills whose billkind is not "0".
     */
    private static final String TRIP_REIMBURSE_BILL_GRID_MOB = "er_tripreim_grid_mb";
    private static Log log = LogFactory.getLog(GridTripReimburseBillMobList.class);

    private static final List<String> todoStateList = Collections
            .unmodifiableList(Lists.newArrayList("A", "B", "C", "D", "E1", "F"));

    private static final List<String> didStateList = Collections
            .unmodifiableList(Lists.newArrayList("E2", "G", "H", "I"));


    private static final MobileListStateInfo todoStateInfo = new MobileListStateInfo("todotab", todoStateList,
            new MultiLang("报销中", "TripReimburseList_0", "fi-er-formplugin"));
    private static final MobileListStateInfo didStateInfo = new MobileListStateInfo("didtab", didStateList,
            new MultiLang("已完成", "TripReimburseList_1", "fi-er-formplugin"));

    /**
     * 基础列表页签信息-页签标识，状态，标题
     */
    private static final List<MobileListStateInfo> stateInfoList = Lists.newArrayListWithExpectedSize(2);
    static {
        stateInfoList.add(todoStateInfo);
        stateInfoList.add(didStateInfo);
    }

    public GridTripReimburseBillMobList(List<MobileListStateInfo> stateInfoList) {
        super(stateInfoList);
    }

    public GridTripReimburseBillMobList() {
        this(stateInfoList);
    }

    @Override
    public void initialize() {
        super.initialize();
        // 隐藏doingtab页签
        getView().setVisible(Boolean.FALSE,"doingtab");
    }

    @Override
    public void contextMenuClick(ContextMenuClickEvent e) {
        super.contextMenuClick(e);
        String itemKey = e.getItemKey();
        log.info("new:log云之家ItemKey：" + itemKey);
        // Compares ignoring case, so "NEW_TRIPREIMBURSE" also matches. A null item key would throw
        // at toLowerCase before the comparison.
        if ((StringUtils.equalsIgnoreCase(itemKey.toLowerCase(), "new_tripreimburse"))) {
            log.info("contextMenuClick:new_tripreimburse");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("formId", TRIP_REIMBURSE_BILL_GRID_MOB);
            paramMap.put("formName", ResManager.loadKDString("差旅报销单", "GridTripReimburseBillMobList_1",
                    "fi-er-formplugin", new Object[0]));
            paramMap.put("formType", "6");
            ShowPageUtils.showPage(paramMap, this);
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        // 取消系统默认form显示
        e.setCancel(true);
        BillShowParameter billShowParameter = e.getParameter();
        MobileListShowParameter mobparameter = (MobileListShowParameter)this.getView().getFormShowParameter();
        Map<String, Object> customParam = new HashMap<>();
        // The primary key is cast to Long, so a pk of any other type fails here with
        // ClassCastException.
        Long billId = (Long)billShowParameter.getPkId();
        String formId = billShowParameter.getFormId();
        customParam.put("FormId", formId);
        customParam.put("Status", billShowParameter.getBillStatusValue());
        customParam.put("PageId", billShowParameter.getPageId());
        customParam.put("EntityName", this.getEntityName());
        // Resolved from the bill's billkind through getFormIdByBillPkId, so each click loads that
        // bill by id.
        customParam.put("MobileFormId", getFormIdByBillPkId(billId));
        customParam.put("billId", billId);
        // 清除pkid
        billShowParameter.setPkId(null);
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setCustomParams(customParam);
        formShowParameter.setFormId("er_approvalrecord");
        // 设置标题
        formShowParameter.setCaption(ResManager.loadKDString("差旅报销单", "GridTripReimburseBillMobList_1",
                "fi-er-formplugin", new Object[0]));
        // 浮层展示
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);

        // 对于部分单据状态展示为查看态
        if (e.getParameter().getBillStatus() != BillOperationStatus.ADDNEW){
            String billStatus = ((IListView)this.getView()).getCurrentSelectedRowInfo().getBillStatus();
            if(ErBillStatusEnum.C.toString().equals(billStatus) ||
                    ErBillStatusEnum.E.toString().equals(billStatus) ||
                    ErBillStatusEnum.F.toString().equals(billStatus) ||
                    ErBillStatusEnum.G.toString().equals(billStatus)||
                    ErBillStatusEnum.H.toString().equals(billStatus) ||
                    ErBillStatusEnum.I.toString().equals(billStatus)){
                e.getParameter().setBillStatus(BillOperationStatus.AUDIT);
            }
        }
        // 显示移动端浮层
        this.getView().showForm(formShowParameter);
    }


    @Override
    protected String getEntityName() {
        return "er_tripreimbursebill";
    }
    /**
     * Loads only id and billkind from cache. Billkind "0" gives er_tripreimbursebill_mob, while
     * any other value, such as "1" or null, gives the grid form er_tripreim_grid_mb, since
     * StringUtils.equals returns false for null.
     */
    protected String getFormIdByBillPkId(Long billPkValue) {
        DynamicObject tripReimburseBillDO = BusinessDataServiceHelper.loadSingleFromCache(billPkValue, "er_tripreimbursebill", "id, billkind");
        String billKind = tripReimburseBillDO.getString("billkind");
        String formId = "";
        // billkind为0时使用er_tripreimbursebill_mob，否则使用网格表单
        if(StringUtils.equals(billKind,"0")){
            formId = "er_tripreimbursebill_mob";
        }else{
            formId = TRIP_REIMBURSE_BILL_GRID_MOB;
        }
        return formId;
    }

}
