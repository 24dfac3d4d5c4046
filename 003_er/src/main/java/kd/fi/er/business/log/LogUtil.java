/*
 * Deprecated helper whose addLog accepts a view, operation key and stack trace but performs no
 * action.
 */
package kd.fi.er.business.log;

import kd.bos.form.IFormView;

@Deprecated
public class LogUtil {
	public static void addLog(IFormView view, String operateKey, StackTraceElement[] stackTrace, String opDescription) {
	}

}
