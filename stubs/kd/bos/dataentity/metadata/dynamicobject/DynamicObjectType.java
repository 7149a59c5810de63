// Stand-in for the host platform's entity type (not the real platform), built from the seed metadata.
package kd.bos.dataentity.metadata.dynamicobject;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DynamicObjectType {
    private final String name;
    private final Map<String, DynamicProperty> properties = new LinkedHashMap<>();

    /**
     * Builds a type from a spec object; each field spec is "kind[:refEntity][@caption][!]", an object
     * for an entry. Every type starts with "id", entry rows also with "seq".
     */
    public DynamicObjectType(String name, JSONObject spec, boolean entry) {
        this.name = name;
        add("id", "l", null, null, false, null);
        if (entry) {
            add("seq", "l", null, null, false, null);
        }
        for (Map.Entry<String, Object> e : spec.entrySet()) {
            if (e.getValue() instanceof JSONObject) {
                add(e.getKey(), "entry", null, null, false, new DynamicObjectType(e.getKey(), (JSONObject) e.getValue(), true));
                continue;
            }
            String s = e.getValue().toString();
            boolean must = s.endsWith("!");
            s = must ? s.substring(0, s.length() - 1) : s;
            String caption = s.contains("@") ? s.substring(s.indexOf('@') + 1) : null;
            s = s.contains("@") ? s.substring(0, s.indexOf('@')) : s;
            String[] kindRef = s.split(":");
            DynamicObjectType item = null;
            if ("mbd".equals(kindRef[0])) {
                JSONObject row = new JSONObject();
                row.put("fbasedataid", "bd:" + kindRef[1]);
                item = new DynamicObjectType(e.getKey(), row, false);
            }
            add(e.getKey(), kindRef[0], kindRef.length > 1 ? kindRef[1] : null, caption, must, item);
        }
    }

    private void add(String key, String kind, String ref, String caption, boolean must, DynamicObjectType item) {
        properties.put(key, new DynamicProperty(key, kind, ref, caption, must, properties.size(), item));
    }

    public String getName() { return name; }

    public DynamicProperty getProperty(String key) { return properties.get(key); }

    public List<DynamicProperty> getProperties() { return new ArrayList<>(properties.values()); }

    /** Finds the entry type holding the property, searching nested entries; null when none. */
    public DynamicObjectType findOwner(String key) {
        if (properties.containsKey(key)) {
            return this;
        }
        for (DynamicProperty p : properties.values()) {
            if ("entry".equals(p.getKind())) {
                DynamicObjectType t = p.getItemType().findOwner(key);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() { return name; }
}
