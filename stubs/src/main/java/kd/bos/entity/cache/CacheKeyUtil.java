// Stand-in for the platform's CacheKeyUtil: the parts cache keys are built from (the current account).
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {

    /**
     * The data centre account of the current request.
     */
    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
