// Stand-in for the platform's SerializationUtils: JSON text of objects, handed on to fastjson; a DynamicObject is
// written as its properties by name.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

import kd.bos.dataentity.entity.DynamicObject;

public class SerializationUtils {

    private static final SerializeConfig CONFIG = new SerializeConfig();

    static {
        CONFIG.put(DynamicObject.class, (serializer, object, fieldName, fieldType, features) ->
                serializer.write(((DynamicObject) object).values()));
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj, CONFIG);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }

    /** The object's Java serialization, as Base64 text. */
    public static String serializeToBase64(Object obj) {
        try (java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
             java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes)) {
            out.writeObject(obj);
            out.flush();
            return java.util.Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Cannot serialize " + obj, e);
        }
    }

    /** The object whose Java serialization the Base64 text holds. */
    public static Object deSerializeFromBase64(String text) {
        byte[] bytes = java.util.Base64.getDecoder().decode(text);
        try (java.io.ObjectInputStream in = new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (java.io.IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot deserialize", e);
        }
    }
}
