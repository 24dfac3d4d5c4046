/*
 * Resolves and caches service implementations by class. For the five invoice cloud interfaces in
 * invoiceServiceInterfaces, every lookup reads the single enabled provider configuration and
 * refreshes the cache from its service entries, reusing an instance whose class name still
 * matches. Any other class is created through its no-arg constructor. Cache writes happen while
 * holding lock, and clearInvoiceServiceBean drops the interface entries so the next lookup
 * instantiates them again.
 */
package kd.fi.er.business.invoicecloud.provider.service.factory;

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
import kd.fi.er.business.invoicecloud.provider.service.CommonInvoiceService;
import kd.fi.er.business.invoicecloud.provider.service.IAfterCreateExpenseItemEntryService;
import kd.fi.er.business.invoicecloud.provider.service.IAfterCreateInvoiceEntryService;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceServiceForMob;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceServiceForPC;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 对外接口的工厂
 * </p>
 */
public class InvoiceServiceFactory {

    private static Log logger = LogFactory.getLog(InvoiceServiceFactory.class);

    /**
     * Keyed by the requested class. It is a concurrent map, so the read after the synchronized
     * block in getSingletonService sees the latest put.
     */
    private static final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<>();// 缓存拿到的接口实现
    private static Object lock = new Object();// 互斥锁
    private static Set<Class<?>> invoiceServiceInterfaces = new HashSet<>(3);// 要取的明细接口集合

    // 要从配置拿到对应关系的接口，加到这里
    static {
        invoiceServiceInterfaces.add(CommonInvoiceService.class);
        invoiceServiceInterfaces.add(InvoiceServiceForPC.class);
        invoiceServiceInterfaces.add(InvoiceServiceForMob.class);
        invoiceServiceInterfaces.add(IAfterCreateInvoiceEntryService.class);
        invoiceServiceInterfaces.add(IAfterCreateExpenseItemEntryService.class);
    }

    private InvoiceServiceFactory() {
        // Throwing here makes even reflective construction fail, so the class is used only through
        // its static methods.
        throw new RuntimeException("factory couldn't be instanced...");
    }

    /**
     * 获取单例对象
     *
     * @param clazz
     * @param <T>
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getSingletonService(Class<T> clazz) {
        synchronized (lock) {
            if (invoiceServiceInterfaces.contains(clazz)) {
                try {
                    // Runs on every call and updates cached entries for every interface named in
                    // the configuration, not only clazz.
                    updateServiceFromConfig(clazz);
                } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                    logger.error(e);
                    // A misconfigured class name reaches here as ClassNotFoundException and is
                    // rethrown as KDBizException carrying only its message.
                    throw new KDBizException(e.getMessage());
                }
            } else {
                try {
                    // Classes outside the interface set need an accessible no-arg constructor, and
                    // the new instance is stored under the class itself.
                    services.put(clazz, clazz.newInstance());
                } catch (InstantiationException | IllegalAccessException e) {
                    logger.error(e);
                    throw new KDBizException(e.getMessage());
                }
            }
        }
        // This read is outside the lock. For interface classes, updateServiceFromConfig has
        // already confirmed that the configuration maps clazz, so an entry is present.
        return (T) services.get(clazz);
    }

    /**
     * 清空缓存
     */
    public static void clearInvoiceServiceBean() {
        synchronized (lock) {
            invoiceServiceInterfaces.forEach(inter -> {
                // Only interface entries are removed; instances of other classes stay cached.
                services.remove(inter);
            });
        }
    }

    /**
     * 从配置更新注入的发票云服务实现
     */
    private static <T> void updateServiceFromConfig(Class<T> clazz) throws InstantiationException, IllegalAccessException, ClassNotFoundException {

        // Only provider rows with enable '1' and status 'C' qualify.
        QFilter qFilter = QFilter.of("enable=? and status=?", "1", "C");
        // 根据条件从缓存查询发票云服务商配置
        Map<Object, DynamicObject> serviceDOFromCache = BusinessDataServiceHelper.loadFromCache("er_invoicecloudprovider",
                new QFilter[]{qFilter});
        // Exactly one matching provider is allowed. Zero or two rows both throw, and the count is
        // formatted into the message, with 0 used when the map is null.
        if (serviceDOFromCache == null || serviceDOFromCache.size() != 1) {
            throw new KDBizException(String.format(ResManager.loadKDString("\u53ef\u7528\u7684\u53d1\u7968\u4e91\u670d\u52a1\u5546\u6709\u4e14\u53ea\u80fd\u6709\u4e00\u4e2a\uff0c\u5f53\u524d\u670d\u52a1\u5546\u6570\u91cf\uff1a%s",
                    "InvoiceServiceFactory_2", "fi-er-business", new Object[0]), serviceDOFromCache == null ? 0 : serviceDOFromCache.size()));
        }
        DynamicObject serviceDO = serviceDOFromCache.values().iterator().next();
        // 装配注入bean
        DynamicObjectCollection serviceEntrys = serviceDO.getDynamicObjectCollection("invoiceserviceentry");
        // Maps interface name to implementation class name. A servicename that appears twice makes
        // Collectors.toMap throw IllegalStateException.
        Map<String, String> serviceMap = serviceEntrys.stream().collect(Collectors.toMap(entry -> entry.getString("servicename"), entry -> entry.getString("serviceclass")));
        // This check runs before any cache update, so a provider lacking clazz leaves the cache
        // untouched.
        if (!serviceMap.containsKey(clazz.getName())) {
            throw new KDBizException(String.format(ResManager.loadKDString("\u53d1\u7968\u4e91\u6ca1\u6709\u5b9e\u73b0\u8fd9\u4e2a\u670d\u52a1\u65b9\u6cd5: %s",
                    "InvoiceServiceFactory_3", "fi-er-business", new Object[0]), clazz.getName()));
        }
        // 更新service map
        for (Map.Entry<String, String> entry : serviceMap.entrySet()) {
            Class<?> serviceInterfaceClass = Class.forName(entry.getKey());
            // Keeps the existing instance when its class name equals the configured one.
            if (services.containsKey(serviceInterfaceClass) && StringUtils.equals(services.get(serviceInterfaceClass).getClass().getName(), entry.getValue())) {
                continue;
            }
            services.put(Class.forName(entry.getKey()), Class.forName(entry.getValue()).newInstance());
        }
    }
}
