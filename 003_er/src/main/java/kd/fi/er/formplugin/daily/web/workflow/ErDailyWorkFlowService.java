/*
 * Fetches a bill's approval history from an external system and shows it in the form's
 * approval-record control, and decides when that control should not fill itself.
 * showApprovelFromEas gets the external bill id and connection settings through IscHelper, then
 * fetches the history JSON. consoleApprove parses that JSON into a three-slot array: the
 * originator map, the list of completed approvals and the list of pending approvers. While copying
 * fields it maps external person ids to internal user ids through getNGUserByPerson.
 * buildApprovalRecord turns each slot into display groups on the control. noApprovel and
 * isNoApproval are separate helpers that work on the same control.
 */
package kd.fi.er.formplugin.daily.web.workflow;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.sysint.servicehelper.SysIntegrationServiceHelper;
import kd.bos.workflow.component.ApprovalRecord;
import kd.bos.workflow.component.IApprovalRecord;
import kd.fi.er.business.isc.IscHelper;
import kd.fi.er.business.servicehelper.ApproveRecoderServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ErDailyWorkFlowService {

	private static final Log logger = LogFactory.getLog(ErDailyWorkFlowService.class);
	/**
	 * Control key shared by noApprovel and buildApprovalRecord; both look the control up on the
	 * view by this name.
	 */
	public static final String APPROVAL_RECORD_CONTROL = "approvalrecordap";// 审批记录

	/**
	 *
	 * @Description 设置审批记录控件不自动填充数据
	 * @param view 表单视图
	 */
	public static void noApprovel(IFormView view) {
		ApprovalRecord record = (ApprovalRecord) view.getControl(APPROVAL_RECORD_CONTROL);
		// If the form has no such control, nothing is set and the call is a no-op.
		if (record != null) {
			Map<String, Object> parameters = new HashMap<>();
			parameters.put("noAutoFillData", "noAutoFillData");
			record.setParameters(parameters);
		}
	}

	public static boolean isNoApproval(IDataModel model, IFormView view) {
		// Only the bill branch reads this; there the default VIEW is replaced by the show
		// parameter's bill status.
		BillOperationStatus status = BillOperationStatus.VIEW;
		if (view.getFormShowParameter() instanceof BillShowParameter) {
			status = ((BillShowParameter) view.getFormShowParameter()).getBillStatus();

			BillShowParameter billShow = (BillShowParameter) view.getFormShowParameter();
			Object businessKey = billShow.getPkId();
			String billStatus = (String) model.getValue("billstatus");
			// Starts as true so a bill without a primary key can never match the "A" condition
			// below; it can still qualify through ADDNEW or the SSC/SCENE checks.
			boolean isInProcess = true;
			if (null != businessKey) {
				isInProcess = WorkflowServiceHelper.inProcess(businessKey.toString());
			}
			// Example: a saved bill with billstatus "A" and no running process returns true. The
			// same bill, once in a process, returns false unless it is opened in ADDNEW mode or
			// one of the CommonServiceHelper checks passes.
			return (billStatus != null && "A".equals(billStatus)
					&& !isInProcess) || BillOperationStatus.ADDNEW.compareTo(status) == 0 || CommonServiceHelper.isSSC(view) || CommonServiceHelper.isSCENE(view);
		} else {// 工作流待办情况
			FormShowParameter showParameter = view.getFormShowParameter();
			Object billId = showParameter.getCustomParam("billId");
			Object billStatus = showParameter.getCustomParam("Status");
			// Both custom params must be set: a missing billId, or a Status other than "1", gives
			// false without querying the workflow.
			if (billId != null && "1".equals(billStatus) && !WorkflowServiceHelper.inProcess(billId.toString())) {
				return true;
			}
			return false;
		}
	}

	// 根据业务单据主键获取EAS上的单据id
	// 再将EAS上的审批记录展示到单据的审批记录上
	public static void showApprovelFromEas(IFormView view, String entityName, Object businessKey) {
		String serviceName = RequestContext.get().getAudit().getServiceName();
		// The name is lowercased first, so any casing matches, e.g. "MyUnitTest"; such runs skip
		// every remote call.
		if (serviceName.toLowerCase().lastIndexOf("unittest") != -1) {
			return;
		}
		Map<String, Object> easInfo = IscHelper.getEasId(entityName, businessKey);
		if (easInfo != null) {
			String easId = (String) easInfo.get("data");
			if (StringUtils.isNotBlank(easId)) {
				try {
					DynamicObject connection = (DynamicObject) easInfo.get("TAR_LINK");
					Map linkMap = IscHelper.buildIscLinkMap(connection);
					// Missing or empty connection settings are only logged at info level, and the
					// view is left untouched.
					if (linkMap == null || linkMap.size() < 1) {
						logger.info("获取目标系统工作流失败:未获取到目标系统连接配置信息,请联系管理员!");
						return;
					}
					String ret = IscHelper.getEasApproves(easId);
					// consoleApprove returns null for an empty or unparsable JSON array, and then
					// nothing is rendered.
					Object[] approves = consoleApprove(ret);
					if (approves != null) {
						// businessKey must be numeric text. Any exception in this block, including
						// a NumberFormatException here, is only logged and leaves the view
						// unchanged.
						buildApprovalRecord(view, Long.valueOf(businessKey.toString()), entityName, approves);
					}
				} catch (Exception e) {
					logger.error(e);
				}
			}
		}
	}

	// 构建审批记录
	public static void buildApprovalRecord(IFormView view, Long nextId, String entityName, Object[] objs) {
		// These two controls are hidden before any item is built, even if no items end up being
		// added.
		view.setVisible(false, new String[]{"imageap", "labelap"});
		logger.info("print objs................" + Arrays.toString(objs));
		List<Map<String, Object>> approvalRecordItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < objs.length; i++) {
			Map<String, Object> approvalRecordItem = new HashMap<>();
			List<Map<String, Object>> childrenItems = new ArrayList<Map<String, Object>>();
			Map<String, Object> childrenItem = new HashMap<>();
			Map<String, Object> approveHst = new HashMap<>();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String personname = "";
			String resultName = "";
			Boolean ispass = true;
			if (i == 0) {
				approvalRecordItem.put("group", "startGroup");
				approvalRecordItem.put("groupDecisionType", "approve");
				// 添加提出申请的信息
				approveHst = (Map<String, Object>) objs[0];
				// personid here is already the internal user id from getNGUserByPerson. When it is
				// null, the external personname is shown with a blank openId and avatar. When it
				// is set but no user is found, no name, openId or avatar keys are put.
				Long personId = (Long) approveHst.get("personid");
				if (personId != null) {
					DynamicObject user = CommonServiceHelper.getObjById("bos_user", personId);
					if (user != null) {
						personname = user.getString("name");
						childrenItem.put("userName", personname);
						childrenItem.put("openId", user.get("useropenid"));
						childrenItem.put("avatar", user.get("picturefield"));
					}

				} else {
					personname = (String) approveHst.get("personname");
					childrenItem.put("userName", personname);
					childrenItem.put("openId", "");
					childrenItem.put("avatar", "");
				}

				// consoleApprove copies no opinion for the originator, so for its output the
				// message below is null.
				resultName = ResManager.loadKDString("提出申请", "ErDailyWorkFlowService_0", "fi-er-business");
				childrenItem.put("resultName", resultName);
				Date timestamp = (Date) approveHst.get("createtime");
				if (timestamp != null) {
					childrenItem.put("time", dateFormat.format(timestamp));
				}
				childrenItem.put("message", approveHst.get("opinion"));
				childrenItems.add(childrenItem);
				approvalRecordItem.put("children", childrenItems);
				approvalRecordItems.add(approvalRecordItem);
			} else if (i == 1) {
				List<Map<String, Object>> approveList = (List<Map<String, Object>>) objs[1];
				if (approveList.size() != 0) {
					for (int j = 0; j < approveList.size(); j++) {// 支持多人审批
						// Fresh maps for each entry make every approval a separate "approved"
						// group with one child, rather than children sharing one group.
						approvalRecordItem = new HashMap<>();
						childrenItems = new ArrayList<Map<String, Object>>();
						childrenItem = new HashMap<>();
						approvalRecordItem.put("group", "approved");
						approvalRecordItem.put("groupDecisionType", "approve");
						approveHst = approveList.get(j);
						ispass = (Boolean) approveHst.get("ispass");
						Long personId = (Long) approveHst.get("personid");
						if (personId != null) {
							DynamicObject user = CommonServiceHelper.getObjById("bos_user", personId);
							if (user != null) {
								personname = user.getString("name");
								childrenItem.put("userName", personname);
								childrenItem.put("openId", user.get("useropenid"));
								childrenItem.put("avatar", user.get("picturefield"));
							}
						} else {
							personname = (String) approveHst.get("personname");
							childrenItem.put("userName", personname);
							childrenItem.put("openId", "");
							childrenItem.put("avatar", "");
						}
						if (ispass) {
							Object aactdefname = approveHst.get("aactdefname");
							// A passing step whose aactdefname equals the localized "submit" text
							// keeps that name as its result. Other passing steps show "approved",
							// and a failing step shows "not approved" with decisionType reject.
							if (ResManager.loadKDString("提交","ErDailyWorkFlowService_1", "fi-er-business").equals(aactdefname)) {
								resultName =(String) aactdefname;

							} else {
								resultName = ResManager.loadKDString("已通过审批", "ErDailyWorkFlowService_2", "fi-er-business");
							}
							childrenItem.put("decisionType", "approve");
						} else {
							resultName = ResManager.loadKDString("审批不通过", "ErDailyWorkFlowService_3", "fi-er-business");
							childrenItem.put("decisionType", "reject");
						}
						childrenItem.put("resultName", resultName);
						Date timestamp = (Date) approveHst.get("createtime");
						if (null != timestamp) {
							childrenItem.put("time", dateFormat.format(timestamp));
						}
						childrenItem.put("message", approveHst.get("opinion"));
						childrenItems.add(childrenItem);
						approvalRecordItem.put("children", childrenItems);
						approvalRecordItems.add(approvalRecordItem);
					}
				}
			} else if (i == 2) {
				approvalRecordItem.put("group", "currentGroup");
				approvalRecordItem.put("groupDecisionType", "wait");
				List<Map<String, Object>> nextorList = (List<Map<String, Object>>) objs[2];
				// 添加下一环节的审批人信息
				if (nextorList.size() != 0) {
					// Only the last pending entry is shown: with three pending approvers, only the
					// third appears.
					approveHst = nextorList.get(nextorList.size() - 1);// 最后一条
					Long personId = (Long) approveHst.get("personid");
					if (personId != null) {
						DynamicObject user = CommonServiceHelper.getObjById("bos_user", personId);
						if (user != null) {
							personname = user.getString("name");
							// userName stays blank for the waiting group; the name is instead
							// placed inside resultName, built as localized "wait" + name +
							// "approve".
							childrenItem.put("userName", "");
							childrenItem.put("openId", user.get("useropenid"));
							childrenItem.put("avatar", user.get("picturefield"));
						}
					} else {
						personname = (String) approveHst.get("personname");
						childrenItem.put("userName", "");
						childrenItem.put("openId", "");
						childrenItem.put("avatar", "");
					}
					resultName = String.format("%1$s%2$s%3$s",
							ResManager.loadKDString("等待", "ErDailyWorkFlowService_4", "fi-er-business"),
							personname,
							ResManager.loadKDString("审批", "ErDailyWorkFlowService_4", "fi-er-business"));
					childrenItem.put("resultName", resultName);
					// consoleApprove copies neither createtime nor opinion for pending approvers,
					// so for its output no time is set and the message is null.
					Date timestamp = (Date) approveHst.get("createtime");
					if (null != timestamp) {
						childrenItem.put("time", dateFormat.format(timestamp));
					}
					childrenItem.put("message", approveHst.get("opinion"));
					childrenItems.add(childrenItem);
					approvalRecordItem.put("children", childrenItems);
					approvalRecordItems.add(approvalRecordItem);
				}
			}
		}
		// The control's parameters, data and share params are set only when at least one group was
		// built.
		if (!approvalRecordItems.isEmpty()) {
			IApprovalRecord approvalRecord = (IApprovalRecord) view.getControl(APPROVAL_RECORD_CONTROL);
			HashMap parameters = new HashMap<>();
			parameters.put("hideMoreChat", "true");
			parameters.put("isPC", "false");
			approvalRecord.setParameters(parameters);
			approvalRecord.setData(approvalRecordItems);
			logger.info("print approvalRecordItems................" + approvalRecordItems);
			approvalRecord.setShareParams(ApproveRecoderServiceHelper.setParamBeaforeShareReqBill(entityName, nextId.toString()));
			logger.info("print bill's pkid is" + nextId.toString() + ".......");
			logger.info("print shareParam value" + ApproveRecoderServiceHelper.setParamBeaforeShareReqBill(entityName, nextId.toString()));
		}
	}

	// 解析EAS单的审批记录
	public static Object[] consoleApprove(String json) {
		// Used only for the timing log on the failure path.
		long t3 = System.currentTimeMillis();
		ObjectMapper objectMapper = new ObjectMapper();
		try {
			JsonNode root = objectMapper.readValue(json, JsonNode.class);
			// Counts array elements, so an empty array "[]" returns null rather than three empty
			// slots.
			int size = root.size();
			if (size == 0) {
				return null;
			}
			Map<String, Object> originator = new HashMap<>();
			List<Map<String, Object>> approveList = new ArrayList<>();
			List<Map<String, Object>> nextorList = new ArrayList<>();
			for (int idx = 0; idx < size; idx++) {
				JsonNode node = root.get(idx);
				// Compares the node's toString, so only a numeric type matches: 0 gives "0", but
				// the string "0" gives a quoted "\"0\"". A node without a type throws, and the
				// catch then makes the whole parse return null. Several type-0 nodes write into
				// the same originator map, so later values overwrite earlier ones. Types other
				// than 0, 1 and 2 are skipped.
				if ("0".equals(node.get("type").toString())) {
					convert2Map(node, originator, new String[]{"personid", "personname", "personnumber", "adminname", "admindisplayname", "createtime", "aactdefname"});
				} else if ("1".equals(node.get("type").toString())) {
					Map<String, Object> approve = new HashMap<>();
					convert2Map(node, approve, new String[]{"personid", "personname", "personnumber", "adminname", "admindisplayname", "createtime", "ispass", "opinion", "aactdefname"});
					addListMap(approveList, approve, node);
				} else if ("2".equals(node.get("type").toString())) {
					Map<String, Object> nextor = new HashMap<>();
					convert2Map(node, nextor, new String[]{"personid", "personname", "personnumber", "adminname", "admindisplayname"});
					addListMap(nextorList, nextor, node);
				}
			}
			// The slot order and types here are what buildApprovalRecord's index checks and casts
			// depend on.
			return new Object[]{originator, approveList, nextorList};
		} catch (Exception e) {
			logger.error("consoleApprove:", e);
			logger.info("consoleApprove.time: " + (System.currentTimeMillis() - t3));
		}
		return null;
	}

	/**
	 * Copies only the listed fields that are present in the node. createtime is read as epoch
	 * milliseconds via longValue, which gives 0 for a non-numeric node. ispass is true only for
	 * the text "true"; a JSON boolean has no textValue and becomes false. personid is replaced by
	 * the mapped internal user id or null. Other fields use textValue, so numeric JSON values
	 * become null.
	 */
	private static void convert2Map(JsonNode node, Map<String, Object> map, String[] fields) {
		for (String field : fields) {
			JsonNode jn = node.get(field);
			if (jn != null) {
				if ("createtime".equals(field)) {
					map.put(field, new Date(jn.longValue()));
				} else if ("ispass".equals(field)) {
					map.put(field, "true".equals(jn.textValue()));
				} else if ("personid".equals(field)) {
					map.put(field, getNGUserByPerson(jn.textValue()));
				} else {
					map.put(field, jn.textValue());
				}
			}
		}
	}

	/**
	 * The person is added whether or not an internal id was found; a missing id only adds a log
	 * line, and buildApprovalRecord then falls back to personname.
	 */
	private static void addListMap(List<Map<String, Object>> personMapList, Map<String, Object> person, JsonNode node) {
		if (person.get("personid") == null) {
			logger.info(String.format("用户【%s】查询映射表失败，id=%s", node.get("personname").textValue(), node.get("personid").textValue()));
			personMapList.add(person);
		} else {
			personMapList.add(person);
		}
	}

	/**
	 * 获取业务系统用户ID
	 *
	 * @param id，外部系统的人员ID
	 * @return 返回当前ID对应的用户id
	 */
	private static Long getNGUserByPerson(String id) {

		String entityType = "bos_person";

		logger.info(String.format("SysIntegrationServiceHelper.getInternalData:String id=[%s],String entityType=[%s]", id, entityType));
		long t = System.currentTimeMillis();
		// A null id is sent as an empty string.
		Map<String,String> internalData = SysIntegrationServiceHelper.getInternalData(1L,
				entityType,
				id==null?"":id.toString(), null, null);
		logger.info("calling getNGUserByPerson time: " + (System.currentTimeMillis() - t));
		logger.info(String.format("SysIntegrationServiceHelper.getInternalData:String id=[%s],String entityType=[%s] ret=[%s]", id, entityType, internalData == null ? "{}" : internalData.toString()));

		// Returns the mapped "id" parsed as a Long, or null when there is no mapping. A
		// non-numeric id throws up to consoleApprove, which then returns null for the whole parse.
		if (internalData != null && internalData.containsKey("id")) {
			return Long.valueOf(internalData.get("id").toString());
		}
		return null;
	}
}
