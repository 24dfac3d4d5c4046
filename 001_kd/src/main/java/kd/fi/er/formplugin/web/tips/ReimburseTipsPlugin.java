/*
 * Drives the reimbursement tips area of a bill form. refreshTips runs after data binding and again
 * whenever the company field changes. The show and close labels expand or collapse the details,
 * and the "alltipsflex" panel calls showSpecialOrTips. On the PC path, tips that fit one line get
 * the simple label with the expand controls hidden. Longer tips follow the cached default show
 * state. isMob returns false here, so the mobile refresh branch runs only in a subclass that
 * overrides it to return true.
 */
package kd.fi.er.formplugin.web.tips;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.formplugin.daily.web.tips.ReimburseTipsUtils;

import org.apache.commons.lang3.StringUtils;

public class ReimburseTipsPlugin extends AbstractBillPlugIn {

	Log log = LogFactory.getLog(ReimburseTipsPlugin.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("lbl_showreimburtips", "lbl_closereimburtips", "alltipsflex");
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		refreshTips();
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control) evt.getSource()).getKey();
		IFormView view = this.getView();
		if (StringUtils.equals(key, "lbl_showreimburtips")) {
			ReimburseTipsUtils.showDetailsControl(Boolean.TRUE, view);
		} else if (StringUtils.equals(key, "lbl_closereimburtips")) {
			ReimburseTipsUtils.showDetailsControl(Boolean.FALSE, view);
		} else if (StringUtils.equals(key, "alltipsflex")) {
			ReimburseTipsUtils.showSpecialOrTips(this);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		//公司变更时，刷新报销提示
		String propName = e.getProperty().getName();
		if (StringUtils.equals(propName, "company")) {
			refreshTips();
		}
	}

	/**
	 * 刷新报销提示
	 */
	private void refreshTips() {
		IDataModel model = this.getModel();
		IFormView view = this.getView();
		String detailTips = ReimburseTipsUtils.pageCacheTips(this);
		boolean isSpecialType = ReimburseTipsUtils.isSpecialType(view, model);
		if (isMob()) {
			ReimburseTipsUtils.refreshMobTips(isSpecialType, detailTips, model, view);
		} else {
			// Zero is kept when there are no cached tips, so null tips go to the multi-line branch
			// below.
			long lineNumber = 0L;
			if (detailTips != null) {
				LineNumberReader lineNumberReader = new LineNumberReader(new StringReader(detailTips));
				try {
					// Skipping to the end makes the reader count every line terminator. Adding one
					// gives the line count, so "a\nb" has one terminator and counts 2, while an
					// empty string counts 1. On IOException the error is logged and the count read
					// so far is used.
					lineNumberReader.skip(Long.MAX_VALUE);
				} catch (IOException e) {
					log.error("报销提示内容有问题", e);
				}
				lineNumber = lineNumberReader.getLineNumber() + 1;
			}
			if (lineNumber == 1) {
				view.setVisible(false, new String[]{"lbl_closereimburtips", "lbl_showreimburtips", "text_tips"});
				view.setVisible(true, new String[]{"lbl_reimbursetips_simple"});
				// The single-line layout always passes false as the special-type flag, so
				// isSpecialType only affects the multi-line and mobile paths.
				ReimburseTipsUtils.refreshPcTips(false, detailTips, model, view);
			} else {
				ReimburseTipsUtils.showDetailsControl(ReimburseTipsUtils.pageCacheDefaultShow(this),view);
				ReimburseTipsUtils.refreshPcTips(isSpecialType, detailTips, model, view);
			}
		}
	}

	protected boolean isMob() {
		// The base plugin always takes the PC path; only an override switches refreshTips to
		// refreshMobTips.
		return false;
	}

}
