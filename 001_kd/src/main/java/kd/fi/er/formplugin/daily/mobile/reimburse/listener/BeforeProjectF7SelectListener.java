/*
 * F7 selection listener for project fields that limits the project list to the projects a user may
 * access, when the company's parameter asks for it. The instance method passes its stored company
 * and user to the static method, which other bills can also call directly. A missing or
 * non-positive company is looked up from the user, and if there is still none, no filter is set.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse.listener;

import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 日常费用报销单--项目F7开窗事件过滤
 *
 */
public class BeforeProjectF7SelectListener implements BeforeF7SelectListener {

	private static final Log logger = LogFactory.getLog(BeforeProjectF7SelectListener.class);

	private Long userId = null;
	private Long companyId = null;

	public BeforeProjectF7SelectListener(Long userId, Long companyId) {
		this.userId = userId;
		this.companyId = companyId;
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
		beforeProjectF7Select(beforeF7SelectEvent, companyId, userId);
	}

	/**
	 * 费控单据-动态表体设置项目F7过滤，公用方法
	 * 
	 * @param beforeF7SelectEvent
	 *            事件
	 * @param companyId
	 *            费用承担公司ID
	 * @param userId
	 *            申请人
	 */
	public static void beforeProjectF7Select(BeforeF7SelectEvent beforeF7SelectEvent, Long companyId, Long userId) {

		// A company of 0 or below counts as missing, just as null does.
		if (companyId == null || companyId.compareTo(0L) <= 0) {
			companyId = CommonServiceHelper.getCompanyIdByUserId(userId);
		}
		if (companyId == null || companyId.compareTo(0L) <= 0) {
			return;
		}
		// 查询公司基础资料控制项目过滤的系统参数
		if (SystemParamterUtil.isQfilterProjectByUser(companyId)) {
			logger.info("项目过滤用户ID:" + userId);
			Set<Long> projectID = getProjectIDByUser(userId);
			// The project IDs from the service become an id-in filter. The log line then prints it
			// together with the list's QFilters.
			QFilter qFilter = new QFilter("id", "in", projectID);
			ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			showParameter.getListFilterParameter().setFilter(qFilter);

			logger.info("按用户过滤结果:" + qFilter + "\n项目过滤条件:" + showParameter.getListFilterParameter().getQFilters());
		}

	}

	/**
	 * Calls the project cloud's getPermissionProjects service with the user ID as a string and
	 * casts the result to a set. A KDBizException is logged and gives null.
	 */
	private static Set<Long> getProjectIDByUser(Long userID) {
		Object result = null;
		try {
			result = DispatchServiceHelper.invokeBizService("pmgt", "pmas", "ProjectService", "getPermissionProjects",
					new Object[] { String.valueOf(userID) });
		} catch (KDBizException e) {
			logger.info("调用项目云根据人员获取项目ID出错:" + e.getMessage());
		}
		return (Set<Long>) result;
	}
}
