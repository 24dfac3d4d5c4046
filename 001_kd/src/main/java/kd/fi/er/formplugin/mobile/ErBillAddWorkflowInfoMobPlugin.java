/*
 * Adds workflow details to a mobile bill list. Each time a page of rows is fetched, the bill ids
 * go to the workflow service and one text per bill is stored in auditorsNameMap; for the
 * er_tripreqbill form, two flags for the current user are also worked out. packageData later reads
 * that shared state to fill the nextauditor, isenableserver and isnoapprovebook columns. It
 * therefore depends on beforeCreateListDataProvider having set formId and on the page fetch having
 * run first.
 */
package kd.fi.er.formplugin.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang.StringUtils;

/**
 * 移动端单据列表，补充下一审批人等流程信息
 */
public class ErBillAddWorkflowInfoMobPlugin extends AbstractMobListPlugin {

	private static Log log = LogFactory.getLog(ErBillAddWorkflowInfoMobPlugin.class);

	/**
	 * Keyed by bill primary key as a string, and replaced by a new map on each page that has rows.
	 */
	private Map<String, String> auditorsNameMap = new HashMap<String, String>();
	/**
	 * These flags and formId are held per instance of this plugin, so each list keeps its own values.
	 */
	private Boolean isnoApprova;
	private Boolean isEnableServer;
	private String formId;


	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
		BillList billList =(BillList) e.getSource();

		// formId is read both in the page fetch and in packageData, whose formId.equals call needs
		// it set here first.
		formId = billList.getBillFormId();
		e.setListDataProvider(new ListDataProvider() {
			@Override
			public DynamicObjectCollection getData(int start,int limit) {
				DynamicObjectCollection billDatas = super.getData(start,limit);

				List<String> billIds = new ArrayList<String>();
				billDatas.forEach(v ->{
					billIds.add(String.valueOf( v.getPkValue()));
				});
				// An empty page skips the workflow query.
				if(!billIds.isEmpty()){
					getNextAuditor(billIds);
				}
				if("er_tripreqbill".equals(formId)) {
					Long applierId = Long.valueOf(RequestContext.get().getUserId());

					// Both flags depend only on the current user, so every row of the page gets
					// the same values.
					isnoApprova= CommonServiceHelper.noApprovaWhiteList(applierId,"1");
					isEnableServer = getIsEnableServer();
				}
				return billDatas;
			}
		});


	}

	@Override
	public void packageData(PackageDataEvent e) {
		super.packageData(e);
		if (e.getSource()instanceof ColumnDesc) {

			ColumnDesc columnDesc = (ColumnDesc)e.getSource();
			String colKey = columnDesc.getKey();

			// The two flag columns are filled only on the trip request list.
			if (formId.equals("er_tripreqbill")){
				if (colKey.equalsIgnoreCase("isenableserver")) {
					e.setFormatValue(isEnableServer);
				}else if (colKey.equalsIgnoreCase("isnoapprovebook")) {
					e.setFormatValue(isnoApprova);
				}
			}
			if (colKey.equalsIgnoreCase("nextauditor")) {
				// Rows whose id is not in the map get a null auditor text.
				if(auditorsNameMap!=null && auditorsNameMap.size()>0){
					String auditor = auditorsNameMap.get(e.getRowData().getPkValue().toString());
					e.setFormatValue(auditor);
				}
			}
		}
	}


	//获取当前流程的审批人
	private Map<String,String> getNextAuditor(List<String> billIds) {
		System.currentTimeMillis();
		auditorsNameMap = new HashMap<String, String>(billIds.size());
		Map<String, List<BizProcessStatus>> auditorsStatusMap = WorkflowServiceHelper.getBizProcessStatus(billIds.toArray(new String[billIds.size()]));
		auditorsStatusMap.forEach((k,v) ->{
			StringBuilder auditInfo = new StringBuilder();
			// Only the first status in each bill's list is used.
			BizProcessStatus bizProcessStatus = v.get(0);

			String auditor = bizProcessStatus.getParticipantName();
			String nodeName = bizProcessStatus.getCurrentNodeName();
			String statusName = bizProcessStatus.getProcessStatusName();
			//当流程审批通过自动归档后，流程状态为归档时，显示为流程状态名
			if (StringUtils.equals(bizProcessStatus.getProcessStatus(),"2")) {
				auditInfo.append(statusName);
			}else if(StringUtils.isNotBlank(auditor) && StringUtils.isNotBlank(nodeName)){
				auditInfo.append(auditor).append(" | ").append(nodeName);
			}else if (StringUtils.isNotBlank(auditor)) {
				auditInfo.append(auditor);
			}else if(StringUtils.isNotBlank(nodeName)){
				auditInfo.append(nodeName);
			}
			auditorsNameMap.put(k, auditInfo.toString());
		});
		return auditorsNameMap;
	}

	private Boolean getIsEnableServer() {
		String key = "trip_flag_isEnableServer";
		String isEnableServer = ErCommonUtils.getKeyValueFromAppCache(key, String.class);
		// A cached 1 or true returns at once; any other value, a stored false included, leads to a
		// fresh TripCommonUtil lookup whose result is written back to the app cache.
		if (isEnableServer != null && (isEnableServer.equals("1") || isEnableServer.equals("true"))) {
			return true;
		}else {
			Boolean isEnable = TripCommonUtil.getEnbleServer();
			ErCommonUtils.putKeyValueToAppCache(key, isEnable.toString());
			return isEnable;
		}
	}



}
