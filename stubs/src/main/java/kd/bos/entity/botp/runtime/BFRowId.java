// Stand-in for the platform's BFRowId: the id of a row in the business flow (its table, bill and entry row).
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.Objects;

import kd.bos.entity.EntityMetadataCache;

public class BFRowId implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long tableId;
    private final Long billId;
    private final Long entryId;

    /** tableId: the table (header or entry) of the row; entryId: the entry row's id, or the bill's own id. */
    public BFRowId(Long tableId, Long billId, Long entryId) {
        this.tableId = tableId;
        this.billId = billId;
        this.entryId = entryId;
    }

    public Long getTableId() {
        return tableId;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    /** The table of the header of the row's bill. */
    public Long getMainTableId() {
        String entity = EntityMetadataCache.loadTableDefine(tableId).getEntityNumber();
        return EntityMetadataCache.loadTableDefine(entity, entity).getTableId();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BFRowId)) {
            return false;
        }
        BFRowId other = (BFRowId) o;
        return Objects.equals(tableId, other.tableId) && Objects.equals(billId, other.billId)
                && Objects.equals(entryId, other.entryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableId, billId, entryId);
    }
}
