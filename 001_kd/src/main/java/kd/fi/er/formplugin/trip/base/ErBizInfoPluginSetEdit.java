/*
 * Edits one trip supplier's extension plugin settings and applies them to its service on save. The
 * form receives a custom parameter number, which afterCreateNewData copies into the new record. On
 * save, beforeDoOperation calls savePlugin, which turns the enabled entry rows into a
 * function-to-class map through getPluginMap. savePlugin then builds a new instance of the
 * supplier's service class with that map and invokes its updateService method by reflection.
 */
package kd.fi.er.formplugin.trip.base;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripClassUtil;

import org.apache.commons.lang3.StringUtils;

public class ErBizInfoPluginSetEdit extends AbstractBasePlugIn {
    private static Log logger = LogFactory.getLog(ErBizInfoPluginSetEdit.class);

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = getModel();
        BillShowParameter billShowParameter = (BillShowParameter) getView().getFormShowParameter();
        String number = (String) billShowParameter.getCustomParam("number");
        // An empty number is filled only from a non-blank parameter, so a value already in the
        // model is kept.
        if (model.getValue("number") == null && StringUtils.isNotBlank(number)) {
            //设置number，且不影响数据修改状态
            Boolean changeFlag = model.getDataChanged();
            model.setValue("number", number);
            model.setDataChanged(changeFlag);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // savePlugin runs before the save operation continues; a KDBizException thrown from it
        // leaves this handler.
        if ("save".equals(operateKey)) {
            savePlugin();
        }
    }


    public void savePlugin() {
        Map<String, String> pluginMap = getPluginMap();
        String serverNumber = (String) getModel().getValue("number");
        String tripServiceClazz = "";
        // Supplier numbers are compared ignoring case: XIECHENG maps to CTripService, ZHONGXING to
        // ETripService and CHAILVYIHAO to TTripService, while any other number keeps the empty
        // string.
        if (Supplier.XIECHENG.name().equalsIgnoreCase(serverNumber)) {
            tripServiceClazz = "CTripService";
        } else if (Supplier.ZHONGXING.name().equalsIgnoreCase(serverNumber)) {
            tripServiceClazz = "ETripService";
        } else if (Supplier.CHAILVYIHAO.name().equalsIgnoreCase(serverNumber)) {
            tripServiceClazz = "TTripService";
        }
        ITripService tripService = TripServiceFactory.getTripService(tripServiceClazz);
        Class clazz = tripService.getClass();
        try {
            // A fresh instance of the current service's class is built from the plugin map and is
            // then used as both the target and the argument of updateService.
            tripService = (ITripService) TripClassUtil.getNewInstance(clazz.getName(), pluginMap);
            //通过反射调用updateService替换服务实例
            Method updateService = clazz.getDeclaredMethod("updateService", ITripService.class);
            updateService.setAccessible(true);
            updateService.invoke(tripService, tripService);
        } catch (NoSuchMethodException e) {
            logger.error("服务商扩展插件设置失败:" + e);
            throw new KDBizException(
                    String.format("%1$s%2$s", ResManager.loadKDString("服务商扩展插件设置失败:", "ErBizInfoPluginSetEdit_0", "fi-er-formplugin", new Object[0]), e));
        } catch (IllegalAccessException e) {
            logger.error("服务商扩展插件设置失败:" + e);
            throw new KDBizException(
                    String.format("%1$s%2$s", ResManager.loadKDString("服务商扩展插件设置失败:", "ErBizInfoPluginSetEdit_0", "fi-er-formplugin", new Object[0]), e));
        } catch (InvocationTargetException e) {
            logger.error("服务商扩展插件设置失败:" + e);
            throw new KDBizException(
                    String.format("%1$s%2$s", ResManager.loadKDString("服务商扩展插件设置失败:", "ErBizInfoPluginSetEdit_0", "fi-er-formplugin", new Object[0]), e));
        }
    }

    /**
     * Reads the entryentity rows and keeps only enabled rows with a non-blank function and
     * classpath, trimming the classpath but not the function. A later row with the same function
     * replaces an earlier one, so rows (f1, ' a.B ', enabled), (f1, 'c.D', enabled), (f2, 'e.F',
     * disabled) give {f1=c.D}. A null or empty collection gives an empty map.
     */
    private Map<String, String> getPluginMap() {
        Map<String, String> pluginMap = new HashMap<String, String>();
        DynamicObjectCollection pluginDetails = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (pluginDetails == null || pluginDetails.size() < 1) {
            return pluginMap;
        }

        for (DynamicObject pluginDetail : pluginDetails) {
            String function = pluginDetail.getString("function");
            String classpath = pluginDetail.getString("classpath");
            boolean enable = pluginDetail.getBoolean("enable");
            if (StringUtils.isNotBlank(function) && StringUtils.isNotBlank(classpath) && enable) {
                pluginMap.put(function, classpath.trim());
            }
        }

        return pluginMap;
    }
}
