// Stand-in for the host platform's IAppCache (not the real platform).
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class IAppCache {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) { values.put(key, value); }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) { return (T) values.get(key); }
}
