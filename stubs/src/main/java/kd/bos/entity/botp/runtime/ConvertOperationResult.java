// Stand-in for the platform's ConvertOperationResult: the result of a convert: the target bills it made (each cached
// under a page id for a form to open), its reports and message.
package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

public class ConvertOperationResult {

    private final String sourceEntityNumber;
    private final List<String> cachePageIds = new ArrayList<>();
    private final List<ConvertReport> reports = new ArrayList<>();
    private boolean success;
    private String message;

    public ConvertOperationResult(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public List<String> getCachePageIds() {
        return cachePageIds;
    }

    public List<ConvertReport> getReports() {
        return reports;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
