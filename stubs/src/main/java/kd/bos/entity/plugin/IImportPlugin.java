// Stand-in for the platform's IImportPlugin: a plug-in the data import calls for each row before saving it.
package kd.bos.entity.plugin;

import java.util.List;
import java.util.Map;

public interface IImportPlugin {

    /**
     * Called with one row's data (field name to value, changeable) and the import's options ("importtype"...);
     * messages go into importlogs. A row is imported only when this returns true.
     */
    default boolean beforeImportData(Map<String, Object> data, Map<String, Object> option,
            List<ImportLogger.ImportLog> importlogs) {
        return true;
    }
}
