// Stand-in for the host platform's FilterKeyValue (not the real platform).
package kd.bos.entity.filter;

import java.util.List;

public class FilterKeyValue {
    private final String key;
    private final List<Object> value;

    public FilterKeyValue(String key, List<Object> value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public List<Object> getValue() { return value; }
}
