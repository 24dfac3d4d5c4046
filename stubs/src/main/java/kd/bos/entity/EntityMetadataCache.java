// Stand-in for the platform's EntityMetadataCache: one entity type per entity number, made on first use. Bills
// (numbers holding "bill") get a BillEntityType, others a BasedataEntityType; their properties grow as values are set.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import kd.bos.entity.botp.runtime.TableDefine;
import java.util.concurrent.atomic.AtomicLong;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    public static MainEntityType getDataEntityType(String entityNumber) {
        return TYPES.computeIfAbsent(entityNumber,
                n -> n.contains("bill") ? new BillEntityType(n) : new BasedataEntityType(n));
    }

    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    private static final Map<String, TableDefine> TABLES = new ConcurrentHashMap<>();
    private static final Map<Long, TableDefine> TABLES_BY_ID = new ConcurrentHashMap<>();
    private static final AtomicLong TABLE_IDS = new AtomicLong(1000L);

    /** The table of an entity's header (entityKey = the entity number) or of one of its entries, made on first use. */
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        return TABLES.computeIfAbsent(entityNumber + "#" + entityKey, k -> {
            TableDefine table = new TableDefine(TABLE_IDS.incrementAndGet(), entityNumber, entityKey);
            TABLES_BY_ID.put(table.getTableId(), table);
            return table;
        });
    }

    public static TableDefine loadTableDefine(Long tableId) {
        return TABLES_BY_ID.get(tableId);
    }

    /**
     * The type for loading only some fields of an entity. The stand-in's objects carry every stored value, so the
     * entity's own type serves (loading by it gives the whole objects).
     */
    public static MainEntityType getSubDataEntityType(String entityNumber, java.util.Collection<String> fields) {
        return getDataEntityType(entityNumber);
    }
}
