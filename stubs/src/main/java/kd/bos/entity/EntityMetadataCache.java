// Stand-in for the platform's EntityMetadataCache: one entity type per entity number, made on first use. Bills
// (numbers holding "bill") get a BillEntityType, others a BasedataEntityType; their properties grow as values are set.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber,
                n -> n.contains("bill") ? new BillEntityType(n) : new BasedataEntityType(n));
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }
}
