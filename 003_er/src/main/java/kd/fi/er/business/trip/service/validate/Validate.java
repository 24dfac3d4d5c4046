/*
 * Checks an object for required fields. validate walks the class chain from the topmost superclass
 * below Object down to the model's own class. For each declared field marked KDTripField with
 * mustInput true, it reads the value by reflection and records a failure when the value is null.
 * Results build up in the result field, which validate replaces at the start of each run.
 */
package kd.fi.er.business.trip.service.validate;

import java.lang.reflect.Field;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.trip.annotation.KDTripField;

/**
 * 数据校验
 *
 */
public class Validate {
	public class Result {
		public boolean success = true;
		public StringBuilder message = new StringBuilder("| ");
	}

	public Result result = new Result();

	public Result validate(Object model) {
		result = new Result();
		HandleAllClassField(model, model.getClass());
		return result;
	}

	private void HandleAllClassField(Object model, Class<?> modelClass) {
		Class<?> parentClass = modelClass.getSuperclass();
		// Recursion runs before this class's own fields are read, so messages for superclass
		// fields come first; the stop test compares simple names with "Object".
		if (!"Object".equals(parentClass.getSimpleName()) && !"Object".equals(modelClass.getSimpleName())) {
			HandleAllClassField(model, parentClass);
		}
		Field[] fields = modelClass.getDeclaredFields();
		handleFieldValue(model, fields);
	}

	private void handleFieldValue(Object model, Field[] fields) {
		Stream.of(fields).forEach(field -> {
			KDTripField fieldAnnotation = field.getAnnotation(KDTripField.class);
			boolean mustInput = false;
			try {
				if (fieldAnnotation != null) {
					mustInput = fieldAnnotation.mustInput();
					if (mustInput) {
						field.setAccessible(true);
						Object fieldValue = field.get(model);
						// Only null fails, so an empty string or zero passes; each failure appends
						// the alias plus a localized required-field text, so two missing fields
						// give two segments.
						if (fieldValue == null) {
							result.success = false;
							result.message.append(String.format("%1$s%2$s", new Object[] { fieldAnnotation.alias(),
									ResManager.loadKDString(":必录 | ", "Validate_0", "fi-er-business", new Object[0]) }));
						}
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		});
	}
}
