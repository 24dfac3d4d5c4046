/*
 * Handles the "excute" toolbar button of a list. For each selected row it loads request parameters
 * and sends an image notification marked "后台". It collects the bill numbers of failed calls and
 * shows one tip message, then saves every result through PrivatizationUtils.updateErrorInfo.
 */
package kd.fi.er.formplugin.invoicecloud.privatization;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.er.business.invoicecloud.privatization.bean.ErrorInfoBean;
import kd.fi.er.business.invoicecloud.privatization.bean.ReqParamBean;
import kd.fi.er.business.invoicecloud.privatization.utils.PrivatizationUtils;

public class ErrorNotifyOfInvoiceList extends AbstractListPlugin {
	@Override
	public void registerListener(EventObject e) {
		addItemClickListeners("excute");
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		if ("excute".equals(evt.getItemKey())) {
			ListSelectedRowCollection listColl = getSelectedRows();
			// Each selected row's primary key is cast to Long, so the list's keys must be Long
			// values.
			List<Long> selectRows = listColl.stream().map(selectRow -> (Long) selectRow.getPrimaryKeyValue())
					.collect(Collectors.toList());

			List<ReqParamBean> paramBeans = PrivatizationUtils.querryBeans4Err(selectRows);
			List<ErrorInfoBean> errorList = Lists.newArrayListWithExpectedSize(paramBeans.size());
			StringBuilder failNo = new StringBuilder();
			for (ReqParamBean reqParamBean : paramBeans) {
				ErrorInfoBean errorInfo = PrivatizationUtils.imageNotify(reqParamBean, "后台");
				errorList.add(errorInfo);
				// Failed bill numbers are joined with a full-width comma; for example, B1 and B3
				// failing gives "B1，B3，" before trimming.
				if (!errorInfo.isSuccess()) {
					failNo.append(errorInfo.getReqParamBean().getBillno());
					failNo.append("，");
				}
			}

			String failNoStr = failNo.toString();
			// Drops only the final trailing separator; an empty builder stays an empty string and
			// leads to the success tip.
			if (failNoStr.endsWith("，")) {
				failNoStr = failNoStr.substring(0, failNoStr.length() - 1);
			}
			// 提示信息
			String tipsInfo = "";
			if (StringUtils.isNotBlank(failNoStr)) {
				tipsInfo = String.format("后台，执行通知影像拉取发票：%s 发生错误，请查看错误信息log", failNoStr);
			} else {
				tipsInfo = "后台，通知影像拉取发票：执行成功";
			}
			getView().showTipNotification(tipsInfo);
			// Runs after the tip is shown, and receives successful results as well as failed ones.
			PrivatizationUtils.updateErrorInfo(errorList, "后台");
		}
	}
}
