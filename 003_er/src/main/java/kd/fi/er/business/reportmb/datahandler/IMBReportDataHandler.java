/*
 * Contract for report handlers that turn a report context into a typed result.
 */
package kd.fi.er.business.reportmb.datahandler;

import kd.fi.er.business.reportmb.context.AbstractReportContext;

public interface IMBReportDataHandler<T> {

	/**
	 * 处理结果
	 */
	T doHandler(AbstractReportContext context);
	
}
