/*
 * Scheduled task whose execute method is empty, so running it does nothing.
 */
package kd.fi.er.business.servicehelper;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.schedule.executor.AbstractTask;

/**
 * 全国城市天气信息
 */
public class Weather4AllCitysServiceHelper extends AbstractTask {
	@Override
	public void execute(RequestContext requestContext, Map<String, Object> params) {
	}
}
