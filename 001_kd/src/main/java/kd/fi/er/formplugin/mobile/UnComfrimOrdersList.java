/*
 * Lists the current user's travel request bills on a mobile form under three tabs: overdue,
 * awaiting reimbursement, and reimbursed. Three shared sets of OA bill numbers back the tabs;
 * initDefault first refreshes all three from the user's orders and then fills the
 * "unconfrimentity" grid from the set for the chosen tab. Switching tabs clears the grid and
 * refills it. Clicking a row opens a detail form with that row's bill number, applier and
 * reimbursement flag.
 */
package kd.fi.er.formplugin.mobile;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.container.Tab;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.overtime.TripOrderBillOvertimeHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.ShowPageUtils;

/** 
* 查看差旅订单信息
*/
public class UnComfrimOrdersList extends AbstractMobFormPlugin implements RowClickEventListener,TabSelectListener{


    private static Log logger = LogFactory.getLog(UnComfrimOrdersList.class);
	protected static final String OVERDUE_TAB = "overduetab";

	protected static final String TODOTAB = "todotab";

	protected static final String DIDTAB = "didtab";

	/**
	 * initIsReimburseReqBillNo adds to these sets on every initDefault call; because they are
	 * HashSets, repeated bill numbers collapse into one entry.
	 */
	protected Set<String> overdueOaBillNumSet = new HashSet<>();

	protected Set<String> unReimburseOaBillNumSet = new HashSet<>();

	protected Set<String> reimburseOaBillNumSet = new HashSet<>();


    @Override
    public void registerListener(EventObject e) {
        Tab tab = this.getControl("TabAp");
        tab.addTabSelectListener(UnComfrimOrdersList.this);
        AbstractGrid grid = this.getView().getControl("unconfrimentity");
        //把当前插件添加到监听列表中
        grid.addRowClickListener(UnComfrimOrdersList.this);
        this.addClickListeners("labelap_view","labelap_reimburse"); 
    }
    
    @Override
	public void afterCreateNewData(EventObject e) {
    	super.afterCreateNewData(e);
    	
        Tab tab = this.getControl("TabAp");
        
        Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
        // An empty parameter map or an "isOverdue" key loads the overdue list at once. With an
        // empty map, initIsReimburseReqBillNo returns early, the set stays empty, and the
        // empty-state panel is shown instead of the grid.
        if(map.size() == 0 || map.get("isOverdue") != null) {
			this.initDefault(overdueOaBillNumSet,false);
		}else {
			tab.activeTab(TODOTAB);
		}
    }

	private void initIsReimburseReqBillNo() {
		// 判断逾期订单 > 未报销的订单 > 已报销的订单  三种情况 
		Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
		// Order data is loaded only when the "isRealTime" key is present; otherwise the sets keep
		// whatever they already hold.
		if(map.size() == 0 || map.get("isRealTime") == null) {
			return;
		}
		Long userId = CommonServiceHelper.getCurrentUserID();
		//获取当前用户的所有订单信息
		DynamicObjectCollection allOrderObjs = CommonServiceHelper.getTripOrderObj(userId, "er_allorderbill");
		// Orders are split by form id, ignoring case; orders of any other form id are not
		// classified.
		List<DynamicObject> tripPlaneOrderObjs = allOrderObjs.stream().filter(allOrderObj 
				-> allOrderObj.getString("orderformid").equalsIgnoreCase("er_planebill")
				).collect(Collectors.toList());
		List<DynamicObject> tripHotelOrderObjs = allOrderObjs.stream().filter(allOrderObj 
				-> allOrderObj.getString("orderformid").equalsIgnoreCase("er_hotelbill")
				).collect(Collectors.toList());
		List<DynamicObject> carOrderObjs = allOrderObjs.stream().filter(allOrderObj 
				-> allOrderObj.getString("orderformid").equalsIgnoreCase("er_vehiclebill")
				).collect(Collectors.toList());
		geReimburseOaBillNumberSet(tripPlaneOrderObjs);
		geReimburseOaBillNumberSet(tripHotelOrderObjs);
		geReimburseOaBillNumberSet(carOrderObjs);
		
		//获取逾期订单的OA单据编号
		List<DynamicObject> overtimeOrderBills = new TripOrderBillOvertimeHelper().getOrderToRemind(userId);
		// Overdue bill numbers come from the reminder helper's "oabillnum" field.
		overdueOaBillNumSet.addAll(overtimeOrderBills.stream().map(v -> v.getString("oabillnum")).collect(Collectors.toSet()));
	}
	
	private void geReimburseOaBillNumberSet(List<DynamicObject> tripOrderObjs) {
		// A bill number can end up in both the unreimbursed and the reimbursed set when its orders
		// differ in status.
		if(tripOrderObjs != null && tripOrderObjs.size() >0 ) {
			for (DynamicObject tripOrderObj : tripOrderObjs) {
				// An order counts as unreimbursed only when its flag is false and its total is
				// non-null and nonzero; an unreimbursed order with a total of 0 therefore lands in
				// the reimbursed set.
				boolean isReimburse = tripOrderObj.getBoolean("isReimburse");
				//未报销的订单信息
				if(!isReimburse && tripOrderObj.getBigDecimal("totalamount") != null && tripOrderObj.getBigDecimal("totalamount").compareTo(BigDecimal.ZERO) != 0){
					//申请单对应的OA单号
					String oaBillNum  =  tripOrderObj.getString("oaBillNum");
					unReimburseOaBillNumSet.add(oaBillNum);
				}else {
					//已报销的订单
					String oaBillNum  =  tripOrderObj.getString("oaBillNum");
					reimburseOaBillNumSet.add(oaBillNum);
				}
			}
		}
	}

	
	//填充分录的数据
	private void fillEntryEntityData(IDataModel model, Set<String> OaBillNumSet , boolean isReimburse) {
		if(OaBillNumSet.size() > 0) {
			logger.info("进入页签:fillEntryEntityData0:"+System.currentTimeMillis());
			model.beginInit();
			DynamicObject[] orderCols = CommonServiceHelper.getTripOrderByNumber(OaBillNumSet, isReimburse);
			// Orders are grouped by OA bill number so that each request bill row can look up its
			// own orders below.
			Map<String,List<DynamicObject>> oaBillMap = Arrays.stream(orderCols).collect(Collectors.groupingBy(d -> d.getString("oabillnum")));
			
			logger.info("进入页签:fillEntryEntityData2:"+System.currentTimeMillis());
			int rowIndex = 0;

			IErDao tripDao = ErDaoFactory.getInstance("er_tripreqbill");
			// Fetches the travel request bills whose bill number is in the given set.
			DynamicObject[] reqTripInfos = tripDao.query("id,description,currency,applier,bizdate,amount,billno",new QFilter("billno","in",OaBillNumSet));
			// One row is created per request bill the query returns, filled in query order.
			model.batchCreateNewEntryRow("unconfrimentity", reqTripInfos.length);
			
			
			for (DynamicObject reqTripInfo : reqTripInfos) {
				if(reqTripInfo != null ) {
					// The row index advances only for non-null results, so rows are filled in
					// order without gaps.
					Long reqTripId = (Long)reqTripInfo.getPkValue();
					String description = reqTripInfo.getString("description");
					DynamicObject currency = reqTripInfo.getDynamicObject("currency");
					DynamicObject applier = reqTripInfo.getDynamicObject("applier");
					Date bizdate = reqTripInfo.getDate("bizdate");
					String  billNo  = reqTripInfo.getString("billno");
					model.setValue("reqtripid",reqTripId, rowIndex);
					model.setValue("description",description, rowIndex);
					model.setValue("applier",ErCommonUtils.getPk(applier), rowIndex);
					model.setValue("currency",ErCommonUtils.getPk(currency), rowIndex);
					model.setValue("bizdate",bizdate, rowIndex);
					model.setValue("isreimburse",isReimburse, rowIndex);
					
					//统计出差申请单的各类订单数量
					int planeCount = 0;
					int hotelCount = 0;
					int carCount = 0;
					//统计该出差申请单的所有订单总金额
					BigDecimal amount = BigDecimal.ZERO;
					if(oaBillMap != null && oaBillMap.size() > 0) {
						List<DynamicObject> oaBillOrderList = oaBillMap.get(billNo);
						if(oaBillOrderList != null && oaBillOrderList.size() > 0 ) {
							for(int i = 0 ; i < oaBillOrderList.size(); i++) {
								DynamicObject oaBillOrder = oaBillOrderList.get(i);
								BigDecimal totalamount = oaBillOrder.getBigDecimal("totalamount");
								amount = amount.add(totalamount);
								String orderformid = oaBillOrder.getString("orderformid");
								switch(orderformid) {
								case "er_planebill":
									planeCount+=1;
									break;
								case "er_hotelbill":
									hotelCount+=1;
									break;
								case "er_vehiclebill":
									carCount+=1;
									break;
								
								default :
								}
							}
						}
					}
					model.setValue("plane_count",planeCount, rowIndex);
					model.setValue("hotel_count",hotelCount, rowIndex);
					model.setValue("car_count",carCount, rowIndex);
					model.setValue("billNo",billNo, rowIndex);
					model.setValue("amount",amount, rowIndex);
					rowIndex ++;
				}
				}
			}
			// Init mode is closed and the grid refreshed after all rows are set.
			model.endInit();
			this.getView().updateView("unconfrimentity");
			logger.info("进入页签:fillEntryEntityData1:"+System.currentTimeMillis());
	 }

    
    
	@Override
	public void tabSelected(TabSelectEvent tabSelectEvent) {
		
		String tabKey = tabSelectEvent.getTabKey();
        IDataModel model = this.getModel();
        // Rows from the previous tab are removed and the grid is redrawn before refilling, so the
        // tabs never mix rows.
        model.deleteEntryData("unconfrimentity");
        this.getView().updateView("unconfrimentity");
		switch(tabKey) {
		case OVERDUE_TAB:
			//根据报销状态初始化订单数据
			this.initDefault(overdueOaBillNumSet,false);
			break;
		case TODOTAB:
			this.initDefault(unReimburseOaBillNumSet,false);
			break;
		case DIDTAB:
			// Only the reimbursed tab passes true, which both selects reimbursed orders in the
			// lookup and marks each row as reimbursed.
			this.initDefault(reimburseOaBillNumSet,true);
			break;
		default: 
		
		}

	}
	
	private void initDefault(Set<String> oaBillNumSet,boolean isReimburse) {
		logger.info("进入页签:initDefault开始:"+System.currentTimeMillis());
		// The sets are refreshed before the size check, and the set passed in is one of the same
		// field objects, so the check sees the refreshed contents.
		this.initIsReimburseReqBillNo();
		// A non-empty set shows the grid and hides the "flexinfo" panel; an empty set does the
		// reverse.
		if(oaBillNumSet.size() > 0) {
			this.fillEntryEntityData(this.getModel(),oaBillNumSet,isReimburse);
			this.getView().setVisible(false, "flexinfo"); 
			this.getView().setVisible(true, "unconfrimentity"); 
		}else {
			this.getView().setVisible(true, "flexinfo"); 
			this.getView().setVisible(false, "unconfrimentity");
		}
		logger.info("进入页签:initDefault结束:"+System.currentTimeMillis());
	}

	@Override
	public void entryRowClick(RowClickEvent rowClickEvent) {
		this.ChoooseEntryRow();
	}
	
	/**
	 * 选择分录
	 */
	private void ChoooseEntryRow() {
		AbstractGrid grid =this.getView().getControl("unconfrimentity");
		// The grid's focused row decides which entry is opened; a null row entity ends the method
		// without opening anything.
		int index = grid.getEntryState().getFocusRow();
		DynamicObject selectEntry =  this.getModel().getEntryRowEntity("unconfrimentity", index);
		if(selectEntry == null) {
			return;
		}
		String description = selectEntry.getString("description");
		DynamicObject applier = selectEntry.getDynamicObject("applier");
		boolean isReimburse = selectEntry.getBoolean("isReimburse");
		// Stays 0 when the row has no applier, so the detail form receives "0".
		long applierId = 0L;
		if(applier!=null) {
			applierId = (long)applier.getPkValue();
		}
		String billNo = selectEntry.getString("billno");
		Map<String,Object> paramMap=new HashMap<>();
		paramMap.put("formId", "er_unconfirmbillinfo");
		
		if (isReimburse) {
			paramMap.put("formName",ResManager.loadKDString("已报销订单","UnComfrimOrdersList_0", "fi-er-formplugin", new Object[0]));
		} else {
			paramMap.put("formName",ResManager.loadKDString("待报销订单","UnComfrimOrdersList_1", "fi-er-formplugin", new Object[0]));
		}
		
		paramMap.put("formType", "5");
		paramMap.put("needCallBack", Boolean.TRUE);
		Map<String, Object> mapCustomParam = new HashMap<String,Object>();
		mapCustomParam.put("billNo", billNo);
		// The currency passed to the detail form is always "01", whatever currency the row holds.
		mapCustomParam.put("currencyId",String.valueOf("01"));
		mapCustomParam.put("applierId", String.valueOf(applierId));
		mapCustomParam.put("description", description);
		// The row's reimbursement flag decides the detail title above and is also passed to the
		// detail form.
		mapCustomParam.put("isReimburse", isReimburse);
		paramMap.put("customParam", mapCustomParam);
		ShowPageUtils.showPage(paramMap, this);
	}

}
