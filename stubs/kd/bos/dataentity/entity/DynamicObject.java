// Stand-in for the host platform's data entity (not the real platform): values by property, typed by the seed metadata.
package kd.bos.dataentity.entity;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    private final BitSet bizChanged = new BitSet();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() { return type; }

    /** Tracks which properties the user changed, by ordinal. */
    public BitSet getBizChanged() { return bizChanged; }

    public Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        DynamicProperty p = type.getProperty(key);
        if (p == null) {
            return null;
        }
        Object v;
        switch (p.getKind()) {
            case "s": case "mc": v = ""; break;
            case "b": v = Boolean.FALSE; break;
            case "l": v = 0L; break;
            case "entry": case "mbd": v = new DynamicObjectCollection(p.getItemType(), this); break;
            default: v = null;
        }
        if (v instanceof DynamicObjectCollection) {
            values.put(key, v);
        }
        return v;
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    /** Reads a dotted path such as "rqmtstg.name" through base data references. */
    private Object path(String key) {
        if (!key.contains(".") || type.getProperty(key) != null) {
            return get(key);
        }
        Object o = get(key.substring(0, key.indexOf('.')));
        return o instanceof DynamicObject ? ((DynamicObject) o).path(key.substring(key.indexOf('.') + 1)) : null;
    }

    public String getString(String key) {
        Object v = path(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null ? null : v.toString();
    }

    public long getLong(String key) {
        Object v = path(key);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        return v == null || v.toString().isEmpty() ? 0L : Long.parseLong(v.toString());
    }

    public boolean getBoolean(String key) {
        Object v = path(key);
        return Boolean.TRUE.equals(v) || "1".equals(v) || "true".equals(v);
    }

    public DynamicObject getDynamicObject(String key) { return (DynamicObject) path(key); }

    public DynamicObjectCollection getDynamicObjectCollection(String key) { return (DynamicObjectCollection) get(key); }

    public Object getPkValue() { return get("id"); }

    /** Deep copy: entries are copied, base data references are shared. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        values.forEach((k, v) -> {
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = c.getDynamicObjectCollection(k);
                ((DynamicObjectCollection) v).forEach(r -> rows.add(r.copy()));
            } else {
                c.set(k, v);
            }
        });
        return c;
    }

    /** Takes over all values of the other entity, keeping this instance for the rows that refer to it. */
    public void assign(DynamicObject other) {
        values.clear();
        values.putAll(other.copy().values);
    }

    @Override
    public String toString() {
        Object name = values.get("name");
        return getPkValue() + (name == null ? "" : "(" + name + ")");
    }
}
