// Part of the platform stand-in (the platform keeps this inside its import service): what one data import works on,
// the entity, the import's options ("importtype": new/override/overridenew, "KeyFields"), the bills read from the file
// and the import's log.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;

public class ImportContext {

    private final String entityNumber;
    private final Map<String, Object> option = new HashMap<>();
    private final List<ImportBillData> rowDatas = new ArrayList<>();
    private final ImportLogger logger = new ImportLogger();

    public ImportContext(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public Map<String, Object> getOption() {
        return option;
    }

    public List<ImportBillData> getRowDatas() {
        return rowDatas;
    }

    public ImportLogger getLogger() {
        return logger;
    }
}
