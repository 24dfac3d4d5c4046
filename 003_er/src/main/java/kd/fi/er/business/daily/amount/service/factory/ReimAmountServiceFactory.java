/*
 * Keeps one shared instance per service class, and every lookup and clear runs under a single
 * lock. The two reimbursed-amount interfaces registered in the static block take their
 * implementations from the enabled "er_extamountquery" extension record. Each lookup of either one
 * reloads that record and maps its entries from interface names to implementation class names. A
 * configured implementation is rebuilt only when its class name differs from the cached instance's
 * class. Any other class is instantiated again on every lookup, replacing the cached instance.
 */
package kd.fi.er.business.daily.amount.service.factory;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.daily.amount.service.DeptReimAmountService;
import kd.fi.er.business.daily.amount.service.EmployeeReimAmountService;

import org.apache.commons.lang3.StringUtils;

/**
 * 报销单剩余额度的单例工厂
 *
 */
public class ReimAmountServiceFactory {

    private static Log logger = LogFactory.getLog(ReimAmountServiceFactory.class);

    // 需要通过扩展配置加载实现类的服务接口
    private static Set<Class<?>> reimAmountServiceInterfaces = new HashSet<>(2);

    /**
     * Maps a requested class or interface to the instance handed out for it; every write happens
     * while holding lock.
     */
    private final static ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();

    private static Object lock = new Object();

    static {
        reimAmountServiceInterfaces.add(DeptReimAmountService.class);
        reimAmountServiceInterfaces.add(EmployeeReimAmountService.class);
    }

    /**
     * Throwing here stops instances even through reflection, so the class is used only through its
     * static methods.
     */
    private ReimAmountServiceFactory() {
        throw new RuntimeException("factory couldn't be instanced...");
    }

    /**
     * Unregistered classes need an accessible no-argument constructor; reflection failures are
     * logged and rethrown as KDBizException, while configuration errors from
     * updateServiceFromConfig propagate as plain RuntimeException.
     */
    public static <T> T getSingletonService(final Class<T> clazz) {

        synchronized (lock) {
            try {
                // 如果存了这里的key那么就需要判断是否已经注册了扩展
                if (!reimAmountServiceInterfaces.contains(clazz)) { // 没有的容器的直接实例化
                    services.put(clazz, clazz.newInstance());
                } else {
                    updateServiceFromConfig(clazz);
                }
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                logger.error(e);
                throw new KDBizException(e.getMessage());
            }
        }
        return (T) services.get(clazz);
    }

    /**
     * Removes only the instances of the registered interfaces, so the next lookup of either
     * rebuilds it from configuration; directly instantiated classes stay cached.
     */
    public static void clearInvoiceServiceBean() {
        synchronized (lock) {
            reimAmountServiceInterfaces.forEach(reimAmount -> services.remove(reimAmount));
        }
    }

    /**
     * Reads the single enabled extension record, checks it covers clazz, then registers every
     * service it lists, not only the requested one.
     */
    private static <T> void updateServiceFromConfig(Class<T> clazz)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException {
        // 获取已启用的扩展配置
        QFilter qFilter = QFilter.of("enable=? and status=?", "1", "C");
        // Filter keeps records with enable "1" and status "C"; results come from the business data
        // cache, keyed by primary key.
        Map<Object, DynamicObject> serviceDOFromCache =
                BusinessDataServiceHelper.loadFromCache("er_extamountquery", new QFilter[] {qFilter});
        // 如果不存在扩展或者错误的启用了多个扩展那么就需要抛异常
        if (serviceDOFromCache == null || serviceDOFromCache.size() != 1) {
            throw new RuntimeException(String.format("%1$s%2$s",
                    // 可用的额度扩展配置有且只能有一个, 当前扩展数量:
                ResManager.loadKDString("可用的额度扩展配置有且只能有一个, 当前扩展数量:", "ReimAmountServiceFactory_0", "fi-er-business", new Object[] {}),
                    serviceDOFromCache == null ? 0 : serviceDOFromCache.size()));
        } else {
            DynamicObject serviceDO = serviceDOFromCache.values().iterator().next();
            DynamicObjectCollection serviceEntrys = serviceDO.getDynamicObjectCollection("extamountqueryentry");
            // Collectors.toMap throws IllegalStateException if two entries share the same
            // servicename.
            Map<String, String> serviceMap = serviceEntrys.stream().collect(Collectors
                    .toMap(entry -> entry.getString("servicename"), entry -> entry.getString("serviceclass")));
            // 配置的扩展没有实现这个需要的服务时需要抛异常
            if (!serviceMap.containsKey(clazz.getName())) {
                throw new RuntimeException(
                        String.format("%1$s%2$s",
                                ResManager.loadKDString("额度查询没有实现这个服务方法: ", "ReimAmountServiceFactory_2", "fi-er-business", new Object[] {}),
                                clazz.getName()));
            }
            // 配置已变更/第一次加载, 重新注册作为服务的扩展
            for (Map.Entry<String, String> entry : serviceMap.entrySet()) {
                // Unloadable names raise ClassNotFoundException, which getSingletonService turns
                // into KDBizException.
                Class<?> serviceInterfaceClass = Class.forName(entry.getKey());
                // An existing instance is kept when its class name equals the configured one; if
                // the configuration switches to another class, a new instance of that class
                // replaces it.
                if (services.containsKey(serviceInterfaceClass)
                        && StringUtils.equals(services.get(serviceInterfaceClass).getClass().getName(), entry.getValue())) {
                    continue;
                }
                services.put(Class.forName(entry.getKey()), Class.forName(entry.getValue()).newInstance());
            }
        }
    }
}
