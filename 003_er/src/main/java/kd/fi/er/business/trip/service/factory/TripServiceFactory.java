/*
 * Maps a travel-supplier flag to its ITripService instance. The four built-in flags get their
 * service classes' singletons directly. Any other flag is resolved to a class name through
 * getTripClassByFlag and loaded by reflection. A failure there is logged and turned into a
 * localized KDBizException.
 */
package kd.fi.er.business.trip.service.factory;

import java.lang.reflect.Method;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.ctrip.CTripService;
import kd.fi.er.business.trip.supplier.didi.DiDiTripService;
import kd.fi.er.business.trip.supplier.travelno1.TTripService;
import kd.fi.er.business.trip.supplier.zte.ETripService;
import kd.fi.er.business.trip.util.TripCommonUtil;

/**
 * 商旅服务接口工场类
 **/
public class TripServiceFactory {
    private static final Log logger = LogFactory.getLog(TripServiceFactory.class);

    /**
     * 根据商旅供应商获取对应的相关服务
     *
     * @param tripFlag 商旅供应商标识
     * @return 商旅相关服务
     */
    public static ITripService getTripService(String tripFlag) {
        //校验 入参不允许为空
        if(StringUtils.isBlank(tripFlag)) {
            // A blank flag is only logged here; there is no early return, so execution continues
            // to the lookup and the switch.
            logger.error(String.format("商旅集成,入参不允许为空:[%s] ", tripFlag));
        }

        //获取 对应服务类
        String tripClass = getTripClassByFlag(tripFlag);
        logger.info("商旅集成,获取的对应服务类, key: {}, value : {}", tripFlag, tripClass);
        //内置供应商直接取实例，其他按类名反射获取
        switch (tripFlag){
            case "CTripService":
                return CTripService.getInstance();
            case "ETripService":
                return ETripService.getInstance();
            case "TTripService":
                return TTripService.getInstance();
            case "DiDiTripService":
                return DiDiTripService.getInstance();
            default:
                try {
                    // tripClass is either the configured mapping or the flag itself, so an
                    // unmapped flag must be a fully qualified class name. The class must declare a
                    // static getInstance with no parameters, because invoke is given a null
                    // receiver.
                    Class<?> serviceClass = Class.forName(tripClass);
                    Method getInstance = serviceClass.getDeclaredMethod("getInstance");
                    return (ITripService) getInstance.invoke(null);
                } catch (Exception e) {
                    // Any reflection error, such as a missing class, no such method or an
                    // exception inside getInstance, is logged with its cause and rethrown as a
                    // KDBizException.
                    logger.error(String.format("商旅集成,当前服务商:[%s] 实例化处理类失败:%s,请检查处理类是否已部署到环境中或处理类是否存在无参构造器!", tripFlag, e));
                    throw new KDBizException(ResManager.loadKDString("处理类不存在或处理类没有无参构造器,请联系管理员检查并重新部署处理类!","TripServiceFactory_1","fi-er-business",new Object[0]));
                }
        }
    }


    /**
     * 根据商旅供应商标识找到对应的服务类
     *
     * @param tripFlag 商旅供应商标识
     * @return 对应服务类名
     */
    private static String getTripClassByFlag(String tripFlag) {
        // An empty flag yields null without consulting the mapping.
        if (StringUtils.isEmpty(tripFlag)) {
            return null;
        }
        // A flag with an entry in the standard mapping gets the mapped class name; a flag without
        // one, say MyTripService, is returned unchanged.
        String tripClass = TripCommonUtil.getStandtripsrevice().get(tripFlag);
        if (StringUtils.isEmpty(tripClass)) {
            tripClass = tripFlag;
        }
        return tripClass;
    }
}
