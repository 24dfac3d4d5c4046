// Stand-in for the platform's ILogService: the application log; the stand-in writes the entries to its log.
package kd.bos.log.api;

import java.util.List;

import kd.bos.logging.LogFactory;

public interface ILogService {

    default void addBatchLog(List<AppLogInfo> logs) {
        for (AppLogInfo log : logs) {
            LogFactory.getLog(ILogService.class).info("app log: " + log);
        }
    }
}
