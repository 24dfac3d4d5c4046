/*
 * Warns the user when a currency chosen on a bill has no exchange rate for the bill's company and
 * cost-bearing company. registerListener skips list views and picks the model that holds the
 * header fields. When that model has currency, company and costcompany, it attaches one shared
 * after-selection listener to each of up to five currency base-data controls. After a selection,
 * the listener resolves the chosen currency id, reads the header values and asks
 * CheckExchangerateUtil. A true result shows the warning, as a tip notification on mobile views
 * and as a message box elsewhere.
 */
package kd.fi.er.formplugin.billnewcheck;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.CheckExchangerateUtil;

/**
 * 校验汇率(通过单据的申请人公司与费用承担公司校验)
 *
 */
public class CheckExchangeratePlugin extends AbstractFormPlugin {

    private static Log logger = LogFactory.getLog(CheckExchangeratePlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        IFormView view = this.getView();
        // 列表界面不做检查
        if (view.getFormShowParameter() instanceof ListShowParameter) {
            return;
        }
        IDataModel dataModel = null;
        // The trip entry edit form and mobile views take their header fields from the parent
        // view's model rather than their own.
        if ("er_tripentryedit".equals(view.getFormShowParameter().getFormId()) || view instanceof IMobileView) {
            //差旅分录编辑及移动端取父页面的模型
            if (getView() != null && getView().getParentView() != null) dataModel = getView().getParentView().getModel();
        } else {
            dataModel = this.getModel();
        }
        // The model stays null when there is no parent view, and registration then stops here.
        if (dataModel == null) return;
        DataEntityPropertyCollection dataEntityProperties = dataModel.getDataEntity().getDataEntityType().getProperties();
        // All three header fields must exist; bills lacking any of them get no listener.
        if (dataEntityProperties.containsKey("currency") && dataEntityProperties.containsKey("company") && dataEntityProperties.containsKey("costcompany")) {
            // Currency, company and cost company are read from the model at selection time, so
            // later header changes are seen by the listener.
            final IDataModel headModel = dataModel;
            AfterF7SelectListener listener = new AfterF7SelectListener() {
                @Override
                public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
                    ListSelectedRow selectedRow = afterF7SelectEvent.getListSelectedRow();
                    Object entryCurrency = null;
                    // The id comes from the selected list row. When there is no row, the first
                    // typed input value is parsed as a Long, e.g. input "123" gives 123L. With no
                    // row and no input the id stays null and nothing is checked.
                    if (selectedRow != null) {
                        entryCurrency = selectedRow.getPrimaryKeyValue();
                    } else if (afterF7SelectEvent.getInputValues() != null && afterF7SelectEvent.getInputValues().size() > 0) {
                        Object id = afterF7SelectEvent.getInputValues().get(0);
                        if (id != null) entryCurrency = Long.valueOf(id.toString());
                    }
                    if (entryCurrency != null) {
                        DynamicObject currency = (DynamicObject) headModel.getValue("currency");
                        DynamicObject company = (DynamicObject) headModel.getValue("company");
                        DynamicObject costCompany = (DynamicObject) headModel.getValue("costcompany");
                        // A true result means no matching exchange rate was found, and it triggers
                        // the warning.
                        boolean check = CheckExchangerateUtil.checkExchangerate(company, costCompany, currency, entryCurrency);
                        if (check) {
                            // 移动端使用提示通知
                            if (view instanceof IMobileView) {
                                view.showTipNotification(ResManager.loadKDString("该币别在汇率表中没有对应的汇率，请联系管理员进行设置或手工修改汇率。", "CheckExchangeratePlugin_1", "fi-er-formplugin", new Object[]{}));
                            } else {
                                view.showMessage(ResManager.loadKDString("该币别在汇率表中没有对应的汇率，请联系管理员进行设置或手工修改汇率。", "CheckExchangeratePlugin_1", "fi-er-formplugin", new Object[]{}), "", MessageTypes.Default);
                            }
                        }
                    }
                }
            };
            // Names that are absent from the form, or that are not base-data edits, fail the
            // instanceof test and are skipped, so one plugin serves bills with different currency
            // fields.
            List<String> currencyList = Arrays.asList("accountcurrency", "entrycurrency", "reccurrency", "tripcurrency", "assetcurrency");
            for (String c : currencyList) {
                Control accountcurrency = this.getView().getControl(c);
                if (accountcurrency instanceof BasedataEdit) {
                    ((BasedataEdit) accountcurrency).addAfterF7SelectListener(listener);
                }
            }
        }
    }
}
