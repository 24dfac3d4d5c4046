/*
 * Creates objects by reflection from a class name or a Class. One overload passes a parameter to a
 * public constructor that takes a Map; the others use the no-argument constructor. A null name or
 * class returns null.
 */
package kd.fi.er.business.trip.util;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * Description 商旅通过反射获取对象实体的工具类
 */
public class TripClassUtil {
	
	/**
	 * Title: getNewInstance
	 * @Description: 获取class实体
	 * @param clazzName
	 * @param param
	 * @return Object
	 */
	public static Object getNewInstance(String clazzName, Object param) {
		if(null == clazzName) {
			return null;
		}
		try {
			// A missing Map constructor, or an exception thrown inside the constructor, becomes a
			// KDBizException with a localized message. Other failures, such as an unknown class
			// name, are wrapped in RuntimeException.
			return Class.forName(clazzName).getConstructor(Map.class).newInstance(param);
		} catch (NoSuchMethodException e) {
			throw new KDBizException(ResManager.loadKDString("处理类没有Map入参构造器,请联系管理员检查并重新部署处理类!", "TripClassUtil_0", "fi-er-business", new Object[0]));
		} catch (InvocationTargetException e) {
			throw new KDBizException(ResManager.loadKDString("处理类不存在或处理类没有无参构造器,请联系管理员检查并重新部署处理类!", "TripClassUtil_1", "fi-er-business", new Object[0]));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Title: getNewInstance
	 * @Description: 获取class实体--确认过必须空入参
	 * @param clazzName
	 * @return Object
	 */
	public static Object getNewInstance(String clazzName) {
		if(null == clazzName) {
			return null;
		}
		try {
			// This needs an accessible no-argument constructor; any reflective failure is wrapped
			// in RuntimeException.
			return Class.forName(clazzName).newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Title: getNewInstance
	 * @Description: 获取class实体--确认过必须空入参
	 * @param clazz
	 * @return Object
	 */
	public static Object getNewInstance(Class clazz) {
		if(null == clazz) {
			return null;
		}
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
