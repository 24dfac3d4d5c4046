/*
 * Progress dialog whose ticks read the percentage from SyncReimburseExpense.syncedTasksPercent()
 * instead of the parent page cache. It closes at 100 or more, or at -1, but the inherited close
 * guard still reads the parent cache.
 */
package kd.fi.er.formplugin.entryimport.process;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.fi.er.business.task.report.SyncReimburseExpense;

public class SyncProcessBarPlugin extends ProcessBarPlugin {
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView parentView = getView().getParentView();
		if (parentView != null) {
			ProgressBar bar = getView().getControl("progressbarap");
			bar.start();
		}
	}

	@Override
	public void onProgress(ProgressEvent event) {
		IFormView parentView = getView().getParentView();
		if (parentView != null) {
			// The comparison below unboxes this value, so it must be non-null.
			Integer percentInt = SyncReimburseExpense.syncedTasksPercent();
			event.setProgress(percentInt);
			if (percentInt >= 100 || percentInt == -1) {
				getView().close();
			}
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		// The inherited check cancels the close while the parent cache holds 0 to 99, even if the
		// synced percent has reached 100.
		super.beforeClosed(e);
		getView().getParentView();
	}
}
