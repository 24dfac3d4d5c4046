// Stand-in for the platform's CollectionUtils: collection helpers of the ORM.
package kd.bos.orm.util;

public class CollectionUtils {

    public static boolean isEmpty(java.util.Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(java.util.Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
