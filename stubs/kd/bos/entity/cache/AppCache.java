// Stand-in for the host platform's AppCache (not the real platform).
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
    private static final Map<String, IAppCache> CACHES = new HashMap<>();

    public static IAppCache get(String region) { return CACHES.computeIfAbsent(region, k -> new IAppCache()); }
}
