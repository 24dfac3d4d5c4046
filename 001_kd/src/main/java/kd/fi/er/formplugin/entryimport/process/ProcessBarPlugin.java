/*
 * Shows a progress bar dialog that polls a percentage the parent view keeps in its page cache
 * under TASK_PERCENT. registerListener attaches this plugin to the bar, and afterBindData starts
 * the bar only when a parent view exists. Each onProgress tick copies the cached value into the
 * bar and closes the dialog at 100 or more, or at -1. beforeClosed cancels any close while
 * inprocess reports 0 to 99, so the close from onProgress goes through only once the value leaves
 * that range.
 */
package kd.fi.er.formplugin.entryimport.process;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

import org.apache.commons.lang3.StringUtils;

public class ProcessBarPlugin extends AbstractFormPlugin implements ProgresssListener {
	private static final String PROGRESSBAR = "progressbarap";
	/**
	 * The parent view writes the percentage under this key as text; -1 marks a task that ended
	 * without finishing.
	 */
	public static final String TASK_PERCENT = "task_percent";
	public static final String TASK_ERROR = "task_error";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		ProgressBar bar = getView().getControl(PROGRESSBAR);
		bar.addProgressListener(this);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView parentView = getView().getParentView();
		if (parentView != null) {
			ProgressBar bar = getView().getControl(PROGRESSBAR);
			bar.start();
		}
	}

	@Override
	public void onProgress(ProgressEvent event) {
		IFormView parentView = getView().getParentView();
		if (parentView != null) {
			String percent = parentView.getPageCache().get(TASK_PERCENT);
			if (StringUtils.isNotBlank(percent)) {
				// Text that is not a whole number throws NumberFormatException here.
				Integer percentInt = Integer.valueOf(percent);
				event.setProgress(percentInt);
				// For example, 100 or -1 closes the dialog, while 57 leaves it open for the next
				// tick.
				if (percentInt >= 100 || percentInt == -1) {
					getView().close();
				}
			}
		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		IFormView parentView = getView().getParentView();
		// 进度未结束，不允许关闭。
		if (parentView != null && inprocess(parentView.getPageCache())) {
			e.setCancel(true);
		}
	}

	/**
	 * 进度条正在进行中
	 */
	public static boolean inprocess(IPageCache pageCache) {
		String percent = pageCache.get(TASK_PERCENT);
		if (StringUtils.isNotBlank(percent)) {
			Integer percentInt = Integer.valueOf(percent);
			// For example, "57" gives true and "100" or "-1" gives false; a blank or missing value
			// also gives false.
			return percentInt < 100 && percentInt >= 0;
		}
		return false;
	}
}
