/*
 * Handles the toolbar of the trip-integration supplier list, where each button acts on the one
 * selected row and that row's number is matched against the Supplier enum names. getRowNumber
 * resolves the row, and itemClick checks that the supplier is enabled and that no user sync lock
 * is held. It then either opens the plugin setup form through setPlugin, or starts a people,
 * organization or order sync on the service named for that supplier. For XIECHENG the people sync
 * waits for a Yes in a confirmation box and is started by confirmCallBack.
 */
package kd.fi.er.formplugin.trip.base;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPools;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 集成配置列表插件.
 *
 */
public class ErBizInfoList extends AbstractListPlugin {
    private static Log logger = LogFactory.getLog(ErBizInfoList.class);

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // These four keys return before any row or supplier check, so they never show the
        // selection or not-enabled tips.
        if (itemKey.equals("tblrefresh") || itemKey.equals("tblclose") || itemKey.equals("tbldisable")
                || itemKey.equals("tblenable"))
            return;
        // Blank means zero or several rows were selected; getRowNumber has already shown the
        // matching tip, so this just stops.
        String number = getRowNumber();
        if (StringUtils.isBlank(number)) {
            return;
        }
        // This check comes before setplugin, so the plugin setup form cannot be opened for a
        // supplier that is not enabled either.
        if (!TripCommonUtil.isEnbleServer(number)) {
            getView().showTipNotification(ResManager.loadKDString("服务商未启用。", "ErBizInfoList_0",
                    "fi-er-formplugin", new Object[0]));
            return;
        }
        if ("setplugin".equals(itemKey)) {
            setPlugin(number);
            return;
        }

        // 人员同步任务正在执行时不允许重复同步
        if ("diffsyncpeople".equals(itemKey))
            for (Supplier supplier : Supplier.values()) {
                // Only the supplier whose enum name equals the selected number is checked, and
                // non-null lock info for its user sync key means a sync holds the lock. A number
                // that matches no enum name passes this loop.
                if (supplier.name().equals(number) && DLock.getLockInfo(
                        TripCommonUtil.getUserSyncLockKey(supplier.name())) != null) {
                    getView().showTipNotification(
                            ResManager.loadKDString("同步任务正在执行，请稍后再再试。",
                                    "ErBizInfoList_10", "fi-er-formplugin", new Object[0]));
                    return;
                }
            }
        // The supplier blocks are separate ifs, but since enum names are distinct, at most one of
        // them matches the number. Exceptions thrown while this code runs are logged with the
        // stack trace and reported as a generic failure tip.
        try {
            if (Supplier.XIECHENG.name().equals(number)) {
                switch (itemKey) {
                    case "diffsyncpeople":
                        // No sync starts here; the Yes/No box carries callback id Confirm, and
                        // confirmCallBack starts the sync only on Yes.
                        getView().showConfirm(ResManager.loadKDString("此同步将会全量同步人员到携程生产环境，请谨慎同步，请确认是否同步？",
                                "ErBizInfoList_1", "fi-er-formplugin", new Object[0]), MessageBoxOptions.YesNo,
                                new ConfirmCallBackListener("Confirm"));
                        break;
                    case "diffsyncorg":
                        getView().showTipNotification(ResManager.loadKDString("暂不支持该服务商进行组织同步。",
                                "ErBizInfoList_2", "fi-er-formplugin", new Object[0]));
                    default:
                        break;
                }

            }
            if (Supplier.ZHONGXING.name().equals(number)) {
                switch (itemKey) {
                    case "diffsyncpeople":
                        ITripService etripService = TripServiceFactory.getTripService("ETripService");
                        // The user sync is handed to ThreadPools.executeOnce under a named task,
                        // and the success tip follows at once, pointing to the integration log for
                        // the outcome.
                        ThreadPools.executeOnce("zhongxingSynUserToTrip", () -> etripService.synUserToTrip());
                        logger.info("中兴同步人员完成");
                        getView().showSuccessNotification(ResManager.loadKDString("同步成功，结果请从“商旅集成日志”中查看。",
                                "ErBizInfoList_8", "fi-er-formplugin", new Object[0]));
                        break;
                    case "diffsyncorg":
                        ITripService etripOrgService = TripServiceFactory.getTripService("ETripService");
                        // The org sync is called directly, so the completed tip appears only after
                        // it returns; a failure lands in the catch below.
                        etripOrgService.synOrgToTrip();
                        getView().showSuccessNotification(ResManager.loadKDString("同步完成。", "ErBizInfoList_3",
                                "fi-er-formplugin", new Object[0]));
                        break;
                    default:
                        break;
                }
            }
            if (Supplier.CHAILVYIHAO.name().equals(number)) {
                switch (itemKey) {
                    case "diffsyncpeople":
                        ITripService ttripService = TripServiceFactory.getTripService("TTripService");
                        ThreadPools.executeOnce("chailvyihaoSynUserToTrip", () -> ttripService.synUserToTrip());
                        getView().showSuccessNotification(ResManager.loadKDString("同步成功，结果请从“商旅集成日志”中查看。",
                                "ErBizInfoList_8", "fi-er-formplugin", new Object[0]));
                        break;
                    case "diffsyncorg":
                        ITripService ttripService2 = TripServiceFactory.getTripService("TTripService");
                        ttripService2.synOrgToTrip();
                        getView().showSuccessNotification(ResManager.loadKDString("同步完成。", "ErBizInfoList_3",
                                "fi-er-formplugin", new Object[0]));
                        break;
                    case "diffsyncorderbill":
                        ITripService ttripService3 = TripServiceFactory.getTripService("TTripService");
                        // The order sync is called with a null argument and, like the org sync,
                        // runs within this call before the tip is shown.
                        ttripService3.synOrderFromTrip(null);
                        getView().showSuccessNotification(ResManager.loadKDString("同步完成。", "ErBizInfoList_3",
                                "fi-er-formplugin", new Object[0]));
                        break;

                    default:
                        break;
                }
            }

            if (Supplier.DIDI.name().equals(number)) {
                switch (itemKey) {
                    case "diffsyncorg":
                        ITripService didiOrgTripService = TripServiceFactory.getTripService("DiDiTripService");
                        didiOrgTripService.synOrgToTrip();
                        getView().showSuccessNotification(ResManager.loadKDString("同步完成。", "ErBizInfoList_3",
                                "fi-er-formplugin", new Object[0]));
                        break;
                    case "diffsyncpeople":
                        ITripService didiUserTripService = TripServiceFactory.getTripService("DiDiTripService");
                        ThreadPools.executeOnce("didiSynUserToTrip", () -> didiUserTripService.synUserToTrip());
                        getView().showSuccessNotification(ResManager.loadKDString("同步成功，结果请从“商旅集成日志”中查看。", "ErBizInfoList_8", "fi-er-formplugin", new Object[0]));

                    default:
                        break;
                }
            }
        } catch (Exception e) {
            logger.error("商旅集成,按钮同步功能失败", e);
            getView().showTipNotification(ResManager.loadKDString("同步失败,请查看日志。", "ErBizInfoList_4",
                    "fi-er-formplugin", new Object[0]));
        }
    }

    /**
     * Opens the er_biz_info_plugin form in a new main tab. If TripCommonUtil finds a plugin record
     * for this supplier, its primary key is set so that record opens; otherwise no key is set. The
     * supplier number goes along as the custom parameter number, which the setup form reads to
     * prefill its number field.
     */
    private void setPlugin(String number) {
        BillShowParameter billShowParameter = new BillShowParameter();
        billShowParameter.setFormId("er_biz_info_plugin");
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        DynamicObject dynamicObject = TripCommonUtil.getTripServicePluginInfo(number);
        if (dynamicObject != null) {
            billShowParameter.setPkId(dynamicObject.getPkValue());
        }
        // 将服务商编码传给插件设置界面
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("number", number);
        billShowParameter.getCustomParams().putAll(params);

        getView().showForm(billShowParameter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Runs the people sync only when the closed box has callback id Confirm (compared ignoring
        // case) and the user chose Yes; any other answer does nothing.
        if ("Confirm".equalsIgnoreCase(messageBoxClosedEvent.getCallBackId())
                && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            // This follows the same pattern as the other people syncs: CTripService runs through
            // ThreadPools.executeOnce and the tip points to the integration log.
            ITripService ctripService = TripServiceFactory.getTripService("CTripService");
            ThreadPools.executeOnce("xiechengSynUserToTrip", () -> ctripService.synUserToTrip());
            getView().showSuccessNotification(ResManager.loadKDString("同步成功，结果请从“商旅集成日志”中查看。",
                    "ErBizInfoList_8", "fi-er-formplugin", new Object[0]));
            logger.info("携程同步人员完成");
        }
    }

    /**
     * Returns the number of the single selected row of the billlistap list, or an empty string.
     * With no rows it shows the select tip, and with more than one it shows the no-batch tip. For
     * example, one selected row yields its number, while two rows yield an empty string, which
     * itemClick treats as a stop.
     */
    private String getRowNumber() {
        String number = "";
        BillList loanList = (BillList) this.getView().getControl("billlistap");
        ListSelectedRowCollection selectedRows = loanList.getSelectedRows();
        if (selectedRows.isEmpty()) {
            getView().showTipNotification(
                    ResManager.loadKDString("请选择要执行的数据。", "ErBizInfoList_5", "fi-er-formplugin", new Object[0]));
        }
        if (selectedRows.size() > 1) {
            getView().showTipNotification(ResManager.loadKDString("不支持批量操作，请重新选择数据!",
                    "ErBizInfoList_6", "fi-er-formplugin", new Object[0]));
        } else if (!selectedRows.isEmpty()) {
            ListSelectedRow listSelectedRow = selectedRows.get(0);
            number = listSelectedRow.getNumber();
        }
        return number;
    }
}
