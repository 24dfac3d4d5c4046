/*
 * Finds the extension plugins registered for an extension-case code and runs them through
 * reflection, collecting what they return. getExplandPluginsByName supplies class names from the
 * billno field of active bos_bizextplugin records. getClassInstance and getInstance turn each name
 * into a Class and a shared instance, kept in two static concurrent maps so later calls reuse
 * them. The invoke methods match a public method by name and arguments, call it, and keep non-null
 * results; a failing plugin is logged and the loop moves on to the next one. invokeExpandAmount
 * and invokeExpandAmountDetail reshape invokeExpandByName's results into a BigDecimal total or a
 * flat list of detail beans.
 */
package kd.fi.er.business.ext.helper;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.daily.service.model.ReimburseAmountDetailBean;
import kd.fi.er.business.ext.enums.ErExtcaseEnum;

/**
 * 二开插件执行器
 *
 */
public class ErExtHelper {

	private static Log logger = LogFactory.getLog(ErExtHelper.class);

	/**
	 * Maps a class name (billno) to its loaded Class. Failed loads are not stored, so a missing
	 * class is tried again on every call.
	 */
	private static final Map<String, Class<?>> classes = new ConcurrentHashMap<>();

	/**
	 * Holds one shared instance per plugin class, reused by all callers and threads. Plugin
	 * classes therefore need an accessible no-argument constructor and must not keep per-call
	 * state in fields.
	 */
	private static final Map<Class<?>, Object> objects = new ConcurrentHashMap<>();

    /**
     * 获取扩展点插件列表
     */
    @Deprecated
    private static List<String> getExplandPlugins(String appId, String entityId, ErExtcaseEnum erExtcaseEnum) {
		// Uses the same filter as getExplandPluginsByName but queries the database directly
		// instead of going through the cache. appId and entityId do not affect the result.
		QFilter qFilter = new QFilter("bizextcase.number", "=", erExtcaseEnum.getCode())
                            .and(new QFilter("bizextcase.status", "=", "C"))
		                    .and(new QFilter("bizextcase.enable", "in", "1" ));
		qFilter.and(new QFilter("issysdisable", "=", "0")).and(new QFilter("enable", "=", "1"));
		DynamicObjectCollection collection = QueryServiceHelper.query("bos_bizextplugin", "billno",
		        qFilter.toArray(), "pluginseq");
        List<String> plugins = new ArrayList<>(2);
		if (!CollectionUtils.isEmpty(collection)) {
			for (DynamicObject d : collection) {
			    plugins.add(d.getString("billno"));
			}
		}
		return plugins;
	}

	/**
	 * 二开多参插件执行
	 */
	public static List<Object> invokeMutiParamsExpandPlugin(ErExtcaseEnum erExtcaseEnum, Object... params) {
		// 获取所有的实现类名称
		List<String> list = ErExtHelper.getExplandPluginsByName(erExtcaseEnum.getCode());
		List<Object> results = new ArrayList<>();
		for (String s : list) {
			Object result = null;
			Class<?> clazz = null;
			try {
				// 如果失败继续
				clazz = ErExtHelper.getClassInstance(s);
				// The load failure was already logged in getClassInstance, so this plugin is
				// simply skipped.
				if (clazz == null) {
					continue;
				}
				// 通过反射调用插件方法
				Method[] methods = clazz.getMethods();
				for (Method method : methods) {
					// A method matches only when its name equals the case's method name and
					// typeEquals accepts the arguments. Overloads with other signatures are
					// ignored.
					if (erExtcaseEnum.getMethod().equals(method.getName()) && typeEquals(params, method.getParameterTypes())) {
						result = method.invoke(ErExtHelper.getInstance(clazz), params);
						if (result != null) {
							results.add(result);
						}
						// This logs the whole list gathered so far, not only the current plugin's
						// value.
						logger.info("二开插件{}执行结果：{}", s,  results);
						// 每个插件只执行第一个匹配的方法
						break;
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		return results;
	}

	private static Class<?> getClassInstance(String s) {
		try {
			Class<?> clazz = ErExtHelper.classes.get(s);
			if (clazz != null) {
				return clazz;
			}
			clazz = Class.forName(s);
			ErExtHelper.classes.put(s, clazz);
			return clazz;
		} catch (Exception e) {
			ErExtHelper.logger.error("实例化异常:{}", e.getMessage());
			return null;
		}
	}

	/**
	 * 二开插件执行
	 */
	public static List invokeExpandPlugin(IFormView view, ErExtcaseEnum erExtcaseEnum) {
		// When the view is null the argument list stays empty, so only no-argument plugin methods
		// can match. appId and entityId are used only in the log line.
		FormShowParameter fsp = null;
		List params = new ArrayList<>(1);
		if (view != null) {
			params.add(view);
			fsp = view.getFormShowParameter();
		}
		String appId = fsp == null ? null : fsp.getAppId();
		String entityId = fsp == null ? null : fsp.getFormId();
		// 获取所有的实现类名称
		List<String> list = ErExtHelper.getExplandPluginsByName(erExtcaseEnum.getCode());
		logger.info("扩展点调用：appId: {}, entity: {}, erExtcase: {}, params: {}",
				appId, entityId, erExtcaseEnum, params);
        List results = new ArrayList<>(list.size());
		for (String s : list) {
			Object result = null;
			try {
				// 如果失败继续
				Class<?> clazz = ErExtHelper.getClassInstance(s);
				if (clazz == null) {
					continue;
				}
				// 通过反射调用插件方法
				List<Class> parameterTypes = new ArrayList<>(params.size());
				params.stream().forEach(e -> parameterTypes.add(e.getClass()));
				Method[] methods = clazz.getMethods();
				for (Method method : methods) {
					if (erExtcaseEnum.getMethod().equals(method.getName()) && typeEquals(params.toArray(new Object[0]), method.getParameterTypes())) {
						result = method.invoke(ErExtHelper.getInstance(clazz), params.toArray());
						logger.info("二开插件{}执行结果：{}", s,  result);
						// 每个插件只执行第一个匹配的方法
						break;
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			} finally {
				// This runs whether the call succeeded or failed. result stays null when invoke
				// threw, so failures add nothing to the list.
				if (result != null) {
					results.add(result);
				}
			}
		}
		return results;
	}

	/**
	 * Returns true when the counts match and each non-null argument is an instance of its declared
	 * parameter type; a null argument matches any type. Primitive parameters never match a boxed
	 * value, because int.class.isAssignableFrom(Integer.class) is false. For example, ("a", null)
	 * against (String, Map) passes, and (view) against () fails on length.
	 */
	private static boolean typeEquals(Object[] params, Class<?>... types) {
		if (params.length != types.length) {
			return false;
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] != null && !types[i].isAssignableFrom(params[i].getClass())) {
				return  false;
			}
		}
		return true;
	}

	/**
	 * 通过名称来执行二开插件
	 */
	public static List<Object> invokeExpandByName(Map<String, Object> paramExt, String service, String methodName) {
		try {
			List<String> list = ErExtHelper.getExplandPluginsByName(service);
			// Returns null rather than an empty list when no plugin is registered, and also on any
			// unexpected error further down, so callers must handle null.
			if (list == null || list.size() <= 0) {
				return null;
			}
			List<Object> results = new ArrayList<>();
			for (String s : list) {
				Object result = null;
				Class<?> clazz = null;
				// 如果失败继续

				clazz = ErExtHelper.getClassInstance(s);
				if (clazz == null) {
					continue;
				}
				// 通过反射调用插件方法
				try {
					// Only a public method taking exactly one Map parameter is found; any other
					// signature sends the plugin to the catch block and the loop continues.
					Method method = clazz.getMethod(methodName, Map.class);
					result = method.invoke(ErExtHelper.getInstance(clazz), paramExt);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					continue;
				}
				if (result != null) {
					results.add(result);
				}
			}
			return results;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Returns null when construction fails, and that null is not cached. Calling an instance
	 * method on it then throws, and the calling loops catch and log that.
	 */
	private static Object getInstance(Class<?> clazz) {
		try {
			Object obj = ErExtHelper.objects.get(clazz);
			if (obj !=null) {
				return obj;
			}
			obj = clazz.newInstance();
			ErExtHelper.objects.put(clazz, obj);
			return obj;
		} catch (Exception e) {
			logger.error("实例化异常:{}", e.getMessage());
			return null;
		}
	}

	/**
	 * 获取扩展点插件列表
	 */
	private static List<String> getExplandPluginsByName(String service) {
		// A plugin is active when its extension case has the given number, status C and enable 1,
		// and the plugin itself is enabled and not disabled by the system. pluginseq is passed as
		// the ordering.
		QFilter qFilter = new QFilter("bizextcase.number", "=", service)
				.and(new QFilter("bizextcase.status", "=", "C"))
				.and(new QFilter("bizextcase.enable", "in", "1" ));
		qFilter.and(new QFilter("issysdisable", "=", "0")).and(new QFilter("enable", "=", "1"));
		// 一定要有查询字段
		Map<Object, DynamicObject> collectionMap = BusinessDataServiceHelper.loadFromCache("bos_bizextplugin",
				"billno", qFilter.toArray(), "pluginseq");
		// Every caller treats the billno values as fully qualified class names.
		Collection<DynamicObject> collection = collectionMap.values();
		List<String> plugins = new ArrayList<>(2);
		if (!CollectionUtils.isEmpty(collection)) {
			for (DynamicObject d : collection) {
				plugins.add(d.getString("billno"));
			}
		}
		return plugins;
	}


	/**
	 * 执行二开插件并汇总返回的金额
	 */
	public static BigDecimal invokeExpandAmount(Map<String, Object> paramExt, String code,
			String method) {
		// Results that are not BigDecimal are skipped. The total is BigDecimal.ZERO when there are
		// no plugins, the list is null, or no result is numeric. For example, results [10.50, "x",
		// 2] sum to 12.50.
		List<Object> results = ErExtHelper.invokeExpandByName(paramExt, code, method);
		BigDecimal res = BigDecimal.ZERO;
		if (results != null && results.size() > 0) {
			for (Object o : results) {
				if (o instanceof BigDecimal) {
					res = res.add((BigDecimal) o);
				}
			}
			return res;
		}
		return res;
	}

	public static List<ReimburseAmountDetailBean> invokeExpandAmountDetail(Map<String, Object> paramExt, String code,
			String method) {
		// Each plugin is expected to return a List. Non-list results, and list items that are not
		// ReimburseAmountDetailBean, are dropped, and the returned list is never null.
		List<Object> extResults = ErExtHelper.invokeExpandByName(paramExt, code, method);
		List<ReimburseAmountDetailBean> res = new ArrayList<>();
		if (extResults != null && !extResults.isEmpty()) {
			for (Object o : extResults) {
				if (o instanceof List) {
					for (Object t : (List) o) {
						if (t instanceof ReimburseAmountDetailBean) {
							res.add((ReimburseAmountDetailBean) t);
						}
					}
				}
			}
			return res;
		}
		return res;

	}
}
