/*
 * Fills and shows a card entry of bills linked to the current bill through its business-flow
 * tracking records, with upstream bills first and then downstream ones, and opens a linked bill
 * when its number hyperlink is clicked. Selecting the relation tab loads up to 5 rows, and
 * clicking the fold control reloads up to 200. Each load clears the entry, queries the tracker,
 * loads each linked bill to read its creator, display name and number, and writes the rows in one
 * batch. The relation tab is shown only once the bill has a saved id.
 */
package kd.fi.er.formplugin.web;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.ext.data.idi.formplugin.SmartPanelPlugin;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 关联信息插件
 */
public class RelationInfoPlugin extends SmartPanelPlugin implements TabSelectListener, HyperLinkClickListener,RowClickEventListener{

	/**
	 * Keys of the tab container, the card entry, the fold control that expands the list, and the
	 * relation tab page.
	 */
	public static final String TABAP ="tabap";
	public static final String RELATION_ENTRY = "relationentry";
	public static final String FLOD = "flod";
	public static final String RELATIONTAB = "relationtab";

	public static final String RELATION_USER = "relationuser";
	// 单据名称
	public static final String RELATION_BILL_NAME = "relationbillname";
	// 关联关系
	public static final String RELATION_NAME = "relationname";
	// 关联单号
	public static final String RELATION_BILLNO = "relationbillno";
	/**
	 * Row fields that keep the linked bill's form id and primary key; dealRelation reads them back
	 * to open that bill.
	 */
	public static final String BILL_TAG = "billtag";
	public static final String BILL_ID = "billid";
	
	private static final Log logger = LogFactory.getLog(RelationInfoPlugin.class);
	// 默认展示数量
    private static final int pageSize = 5;



	/**
	 * Registers handlers for tab switching, clicks on the bill number field and the fold control,
	 * and row and hyperlink clicks on the relation entry.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		Tab tab  = this.getView().getControl(TABAP);
		tab.addTabSelectListener(this);
        TextEdit textEdit = this.getView().getControl(RELATION_BILLNO);
		textEdit.addClickListener(this);
        CardEntry cardEntry = this.getView().getControl(RELATION_ENTRY);
        cardEntry.addRowClickListener(this);
        cardEntry.addHyperClickListener(this);
        this.addClickListeners(FLOD);
	}

	@Override
	public void tabSelected(TabSelectEvent event) {

		String key =event.getTabKey();
		switch(key){
			// Entering the relation tab rebuilds the entry in the 5-row mode and discards any
			// expanded list.
			case RELATIONTAB:
				createRelationEntity("DEFAULT");
				break;
		default:break;
	}
	
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();

		switch(key){
			// The fold control expands the list to at most 200 rows.
			case  FLOD:
				createRelationEntity("ALLINFO");
				break;
		default:
			break;

	}
	}

	/**
	 * 绑定数据后
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// 获取单据主键
        long billId = getModel().getDataEntity().getLong("id");
        
        // The id is 0 until the bill has been saved, and getOtherInfo also needs a non-zero id to
        // query links.
        if(billId ==0){
        	// 新增单据时，关联信息隐藏
            this.getView().setVisible(Boolean.FALSE, RELATIONTAB);
        }else{
        	// 如果是保存后取到id，则关联信息显示
            this.getView().setVisible(Boolean.TRUE, RELATIONTAB);
        }
	}
	/**
	 * 创建关联关系实体
	 * @param  showType =DEFAULT 默认展示5条关联关系; showType=ALLINFO 全部关联关系
	 */
	public void createRelationEntity(String showType) {
		// The concrete form model is used for clearing the entry, batch row creation and the
		// data-changed flag.
		AbstractFormDataModel formModel = (AbstractFormDataModel) this.getModel();
		// 默认一页
		int pageIndex = 1;
		// 获取当前单据的数据改变状态
		boolean isChanged = formModel.getDataChanged();
		// Example: DEFAULT gives 1 * 5 = 5 as the limit passed to getOtherInfo, and ALLINFO gives
		// 40 * 5 = 200.
		if(showType.equals("ALLINFO")){
			// 最多展示200条数据
			pageIndex = 40;
		}
		// 展示条数
		int showSize = pageIndex * pageSize;
		// 删除现有分录中内容，重新填充数据
		formModel.deleteEntryData(RELATION_ENTRY);
		// 查询关联信息
		List<Map<String,Object>> list = getOtherInfo(showSize);
		
		// With no linked bills the entry stays cleared and no rows are created.
		if(list.size()>0){
			// 开始加载数据
			formModel.beginInit();
			// 数据填充
			TableValueSetter vs = new TableValueSetter();
			// Field order must match the insertion order of each row map, because rows are added
			// by position from values(); getOtherInfo fills its LinkedHashMap in exactly this
			// order.
			vs.addField(RELATION_USER);
			vs.addField(RELATION_BILL_NAME);
			vs.addField(RELATION_NAME);
			vs.addField(RELATION_BILLNO);
			vs.addField(BILL_TAG);
			vs.addField(BILL_ID);

			for (int i = 0; i < list.size(); ++i) {
				vs.addRow(list.get(i).values().toArray());
			}
			// 创建分录行并赋值
			formModel.batchCreateNewEntryRow(RELATION_ENTRY,vs);
			// 数据加载完成
			formModel.endInit();
			// 重新加载该分录
			this.getView().updateView(RELATION_ENTRY);
		}
		
		// 卡片分录行数据展示
		boolean isFlod = showSize > list.size()?Boolean.FALSE:Boolean.TRUE;
		// The fold control shows only when the result reached the limit: 5 rows against a limit of
		// 5 shows it, and 3 rows hides it.
		this.getView().setVisible(isFlod, FLOD);
		
		// 如果数据改变状态发生改变，则重新赋值
		if(!isChanged){
			// If the bill was unchanged before the rebuild, the flag is reset so that refreshing
			// the relation rows alone does not count as an edit.
			formModel.setDataChanged(isChanged);
		}
	}
	
	/**
	 * 获取上下游单据信息
	 * @param pageSize
	 * @return
	 */
	private List<Map<String,Object>> getOtherInfo(int pageSize) {
		// 当前展示条数
		int currentShowSize = 1;
		// 获取数据模型
		IDataModel model = this.getModel();
		// 获取单据主键
		long billId = (Long) model.getValue("id");
		List<Map<String,Object>> list = new ArrayList<>();
		Map<String,Object> map = null;

		String dataEntityType = model.getDataEntityType().getName();
		logger.info(String.format("find source and target bill, dataEntityType[%s], billId[%s]", dataEntityType, billId));
		// A blank entity name or an unsaved bill returns an empty list without calling the
		// tracker.
		if (!StringUtils.isNull(dataEntityType) && billId != 0) {
			Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills(dataEntityType,
					new Long[] { billId });
			logger.info(String.format("find source bill, dataEntityType[%s], billId[%s], result[%s]", dataEntityType,
					billId, sourceBills));
			// The map key is the linked bill's form id, and each value holds the primary keys of
			// linked bills of that type, which are loaded one at a time.
			for(Map.Entry<String,HashSet<Long>> entry: sourceBills.entrySet()){

				String mapKey = entry.getKey();
				// 获取单据类型（行程申请单,费用申请单,费用报销单，差旅报销单）
				MainEntityType type = EntityMetadataCache.getDataEntityType(mapKey);
				HashSet<Long> mapValue = entry.getValue();
				for(Long billno : mapValue){
					DynamicObject bill = getBillInfo(type.getName(),billno);
					map = new LinkedHashMap<>();
					DynamicObject creator = bill.getDynamicObject("creator");
					// The creator id stays 0 when the bill has no creator.
					long creatorId  = 0l;
					if(creator !=null){
						creatorId = creator.getLong("id");
					}

					map.put(RELATION_USER,creatorId);//creator_id
					// The display name uses the Simplified Chinese locale value followed by a
					// full-width colon.
					map.put(RELATION_BILL_NAME, String.format("%1$s：", type.getDisplayName().getLocaleValue_zh_CN()));
					map.put(RELATION_NAME, ResManager.loadKDString("上游单据","RelationInfoPlugin_0","fi-arapcommon"));

					String numPrpo = "";// 单据编码字段
					final DataEntityPropertyCollection proColls = bill.getDataEntityType().getProperties();
					// The number is read from billno, or else from number; if the type has
					// neither, collection stops and the rows gathered so far are returned, so no
					// downstream bills are added.
					if (null != proColls.get("billno")) {
						numPrpo = "billno";
					} else if (null != proColls.get("number")) {
						numPrpo = "number";
					} else {
						return list;
					}

					map.put(RELATION_BILLNO, bill.get(numPrpo));
					// 单据标记
					map.put(BILL_TAG, mapKey);
					// 单据id
					map.put(BILL_ID, billno);
					list.add(map);
					
					// currentShowSize starts at 1 and counts the row just added, so the method
					// returns once the list holds pageSize rows; with 5, it returns right after
					// the fifth row. The counter is shared with the downstream loop, so upstream
					// bills use up the limit first.
					if(currentShowSize == pageSize){
						return list;
					}
					// 展示条数自增1
					currentShowSize++;
				}
			}

			// Downstream bills are reached only when the upstream ones did not fill the limit.
			Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills(dataEntityType,
					new Long[] { billId });
				logger.info(String.format("find target bill, dataEntityType[%s], billId[%s], result[%s]",
						dataEntityType, billId, targetBills));
				for (Map.Entry<String, HashSet<Long>> entry : targetBills.entrySet()) {
					String mapKey = entry.getKey();
					// 获取单据类型（行程申请单,费用申请单,费用报销单，差旅报销单）
					MainEntityType type = EntityMetadataCache.getDataEntityType(mapKey);
					HashSet<Long> mapValue = entry.getValue();

					for (Long billno : mapValue) {
						DynamicObject bill = getBillInfo(type.getName(), billno);
						// Downstream bills whose type name ends with er_loanbill_ds are skipped
						// and do not count toward the limit.
						if (!canOpenBill(bill)) {
							continue;
						}
						map = new LinkedHashMap<>();
						DynamicObject creator = bill.getDynamicObject("creator");
						long creatorId = 0l;
						if (creator != null) {
							creatorId = creator.getLong("id");
						}

						map.put(RELATION_USER, creatorId);// creator_id
						map.put(RELATION_BILL_NAME, String.format("%1$s：", type.getDisplayName().getLocaleValue_zh_CN()));
						map.put(RELATION_NAME, ResManager.loadKDString("下游单据","RelationInfoPlugin_1","fi-arapcommon"));
						// 单据编码
						map.put(RELATION_BILLNO, bill.get("billno"));
						// 单据标记
						map.put(BILL_TAG, mapKey);
						// 单据id
						map.put(BILL_ID, billno);
						list.add(map);

						if (currentShowSize == pageSize) {
							return list;
						}
						// 展示条数自增1
						currentShowSize++;
					}
				}

		}

		return list;
	}

	/**
	 * 判断是否需要打开对应的单据
	 * 
	 * @param bill
	 * @return
	 */
	private boolean canOpenBill(final DynamicObject bill) {
		// True for every bill whose entity name does not end with er_loanbill_ds.
		final IDataEntityType billType = bill.getDataEntityType();
		return !billType.getName().endsWith("er_loanbill_ds") ? true : false;
	}

	private DynamicObject getBillInfo(String dataEntityType, long billId) {
		// Loads the whole bill by primary key and entity name, one query per linked bill.
		return BusinessDataServiceHelper.loadSingle(billId,dataEntityType);
	}


	/**
	 * hyperLink点击事件
	 * @param event
	 */
	@Override
	public void hyperLinkClick(HyperLinkClickEvent event) {
		String key = event.getFieldName();

		// Only the bill number hyperlink opens a bill; other hyperlink fields are ignored.
		if(RELATION_BILLNO.equals(key)){

			dealRelation(event);
		}
	}
    /**
	 * 打开关联的行程申请单，费用申请单，差旅费报销单
	 * 
	 * @param evt
	 */
	public void dealRelation(HyperLinkClickEvent evt) {
		Control control = (Control) evt.getSource();
		if (RELATION_ENTRY.equals(control.getKey())) {
			int rowIndex = evt.getRowIndex();
			if (rowIndex > -1) {
				DynamicObject entryRowEntity = this.getModel().getEntryRowEntity(
						RELATION_ENTRY, rowIndex);
				// 单据标记  单据主键id
				String[] billInfo = new String[2];
				if(entryRowEntity !=null){
					// When the field is not the bill number, both entries stay null and
					// showBillForm returns on the blank id.
					if(RELATION_BILLNO.equals(evt.getFieldName())){
						// 获取单据标记
		    	        billInfo[0] = entryRowEntity.getString(BILL_TAG);
		    	        // 获取单据主键
		    	        billInfo[1] = entryRowEntity.getString(BILL_ID);
					}
					// 显示对应的单据信息
					showBillForm(billInfo[0],billInfo[1]);
				}
			}
		}
	}
	/**
	 * 显示单据信息
	 * @param billtag
	 * @param billid
	 */
	private void showBillForm(String billtag , String billid) {
		if (StringUtils.isBlank(billid)){
			// 单据不存在
			return;
		}
		final BillShowParameter formshowParameter =new BillShowParameter();
		// 设置单据的状态
		formshowParameter.setBillStatus(BillOperationStatus.EDIT);
		formshowParameter.setStatus(OperationStatus.EDIT);
		formshowParameter.setFormId(billtag);
		formshowParameter.setPkId(billid);
		// 以新的浏览器Tab方式打开
		formshowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		this.getView().showForm(formshowParameter);
	}


}
