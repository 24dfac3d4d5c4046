// Stand-in for the platform's CacheFactory: the caches of the platform; here the temporary file cache only.
package kd.bos.cache;

import java.nio.file.Paths;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final TempFileCache tempFileCache =
            new TempFileCache(Paths.get(System.getProperty("java.io.tmpdir"), "er-tempfiles"));

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
