/*
 * Copies a model object's field values into a DynamicObject by reflection, through the single
 * shared instance returned by getInstance. HandleAllClassField climbs to the first superclass
 * whose simple name is Object, then handleFieldValue writes fields from the topmost class down. So
 * a subclass field that maps to the same property name overwrites its parent's value.
 */
package kd.fi.er.business.trip.util;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.annotation.KDTripField;

/**
 * 字段赋值类
 */
public class TripFieldSetValueUtil {


	private static final Log logger = LogFactory.getLog(TripFieldSetValueUtil.class);

	private static final TripFieldSetValueUtil util;

	static {
		util = new TripFieldSetValueUtil();
	}

	private TripFieldSetValueUtil() {

	}

	public static TripFieldSetValueUtil getInstance() {
		return util;
	}

	// 处理所有成员变量字段
	public void HandleAllClassField(DynamicObject orderDynamic, Object orderModel, Class<?> orderModelClass) {
		Class<?> parentClass = orderModelClass.getSuperclass(); // 父类class

		// Only the simple name is compared, so recursion stops at any superclass whose simple name
		// is Object.
		if (!"Object".equals(parentClass.getSimpleName())) {
			HandleAllClassField(orderDynamic, orderModel, parentClass); // 递归父类所有字段属性
		}
		// 获得成员变量字段数组
		Field[] fields = orderModelClass.getDeclaredFields();

		handleFieldValue(orderDynamic, orderModel, fields);
	}

	// 处理字段转换
	private void handleFieldValue(DynamicObject orderDynamic, Object orderModel, Field[] fields) {
		Stream.of(fields).forEach(field -> {
			// 过滤掉合成字段
			if (field.isSynthetic())
				return;
			// 获取字段注解 KDTripField
			KDTripField fieldAnnotation = field.getAnnotation(KDTripField.class);
			boolean ignore = false;
			// Property names default to the lower-cased field name. An annotation name is used
			// exactly as written, and ignore comes from the same annotation.
			String fieldName = field.getName().toLowerCase();
			try {
				if (null != fieldAnnotation) {  // 如果字段有注解
					if (null != fieldAnnotation.name() && !"".equals(fieldAnnotation.name()))
						fieldName = fieldAnnotation.name();
					ignore = fieldAnnotation.ignore();
				}
				field.setAccessible(true); // 设置私有访问
				Object orderModelFieldVaule = field.get(orderModel); // 获取值
				// 获取字段Map自定义扩展
				if ("extPropMap".equalsIgnoreCase(fieldName)) {
					Map<String, Object> extPropMap = (Map<String, Object>) orderModelFieldVaule;
					if (extPropMap == null || extPropMap.size() < 1)
						return;
					extPropMap.forEach((k, v) -> orderDynamic.set(k, v));
					return;
				}
				// 未忽略且有值的字段才赋值
				if (!ignore && orderModelFieldVaule != null)
					orderDynamic.set(fieldName, orderModelFieldVaule);
			} catch (IllegalArgumentException e) {
				logger.error("商旅集成,model转成dynamicobject失败1:" + e);
			} catch (IllegalAccessException e) {
				logger.error("商旅集成,model转成dynamicobject失败2:" + e);
			}
		});
	}


}
