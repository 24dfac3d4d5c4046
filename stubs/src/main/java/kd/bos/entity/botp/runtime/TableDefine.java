// Stand-in for the platform's TableDefine: the table number of an entity (or one of its entries) in conversion records.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;

public class TableDefine implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long tableId;
    private String entityNumber;
    private String entityKey;

    public TableDefine() {
    }

    public TableDefine(Long tableId, String entityNumber, String entityKey) {
        this.tableId = tableId;
        this.entityNumber = entityNumber;
        this.entityKey = entityKey;
    }

    public Long getTableId() {
        return tableId;
    }

    public void setTableId(Long tableId) {
        this.tableId = tableId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }
}
