/*
 * List plugin that refreshes the whole list view after the genpersonreim operation finishes, so
 * the list reflects that operation's result. The operation key is compared ignoring case.
 */
package kd.fi.er.formplugin.daily.reimctl;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 费用类别可报销额度生成列表插件
 */
public class ErApplyReimburseAmountListPlugin extends AbstractListPlugin {

	private static final String GENPERSONREIM = "genpersonreim";

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		super.afterDoOperation(afterDoOperationEventArgs);
		FormOperate operate = (FormOperate) afterDoOperationEventArgs.getSource();
		String operateKey = operate.getOperateKey();
		if (operateKey.equalsIgnoreCase(GENPERSONREIM)) {
			getView().updateView();
		}

	}
}
