// Stand-in for the platform's ImportLogger: the messages of one data import, by the row they concern, and how many rows failed.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class ImportLogger {

    /** One import message, for a row of the import file or for the whole row that is being imported. */
    public static class ImportLog {

        private final int rowIndex;
        private final String message;

        public ImportLog(String message) {
            this(-1, message);
        }

        public ImportLog(int rowIndex, String message) {
            this.rowIndex = rowIndex;
            this.message = message;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return rowIndex < 0 ? message : rowIndex + ": " + message;
        }
    }

    private final List<ImportLog> logs = new ArrayList<>();
    private int failed;
    private int succeeded;

    /** Logs a message for the row that starts at rowIndex in the import file. */
    public ImportLogger log(int rowIndex, String message) {
        logs.add(new ImportLog(rowIndex, message));
        return this;
    }

    /** Counts one more bill that is not imported. */
    public ImportLogger fail() {
        failed++;
        return this;
    }

    /** Counts bills that are imported. */
    public ImportLogger success(int count) {
        succeeded += count;
        return this;
    }

    public List<ImportLog> getLogs() {
        return logs;
    }

    public int getFailed() {
        return failed;
    }

    public int getSucceeded() {
        return succeeded;
    }
}
