// Stand-in for the host platform's database (not the real platform): an in-memory store loaded from standin-seed.json.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;

/**
 * Keeps every entity type and row in static maps shared by the whole process: reset rereads the
 * seed and creates each row with only its id before filling any fields, so a base data reference
 * can point at a row listed later. Lookups scan the stored list and compare ids as strings, so the
 * number 5 and the text "5" match the same row. Save gives a zero id the next value of a counter
 * that reset does not rewind, and stores a copy of the entity, not the entity itself.
 */
public final class Store {
    private static final Map<String, DynamicObjectType> TYPES = new HashMap<>();
    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();
    private static JSONObject seed;
    private static long nextId = 900000000000L;

    static {
        reset();
    }

    private Store() {
    }

    /** Loads the seed again, dropping every change; tests call it between cases. */
    public static synchronized void reset() {
        try (InputStream in = Store.class.getResourceAsStream("/standin-seed.json")) {
            // fields keep the order the seed gives them, as entity properties keep their design order
            seed = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        TYPES.clear();
        ROWS.clear();
        seed.getJSONObject("entities").forEach((k, v) -> TYPES.put(k, new DynamicObjectType(k, (JSONObject) v, false)));
        JSONObject data = seed.getJSONObject("data");
        data.keySet().forEach(k -> ROWS.put(k, new ArrayList<>()));
        // two passes, so base data may refer to rows loaded later
        data.forEach((k, v) -> ((JSONArray) v).forEach(r -> {
            DynamicObject o = new DynamicObject(type(k));
            o.set("id", ((JSONObject) r).getLong("id"));
            ROWS.get(k).add(o);
        }));
        data.forEach((k, v) -> {
            for (int i = 0; i < ((JSONArray) v).size(); i++) {
                fill(ROWS.get(k).get(i), ((JSONArray) v).getJSONObject(i));
            }
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void fill(DynamicObject o, JSONObject values) {
        values.forEach((k, v) -> {
            DynamicProperty p = o.getDataEntityType().getProperty(k);
            String kind = p == null ? "" : p.getKind();
            if ("entry".equals(kind)) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(k);
                ((JSONArray) v).forEach(r -> fill(rows.addNew(), (JSONObject) r));
            } else if ("mbd".equals(kind)) {
                DynamicObjectCollection rows = o.getDynamicObjectCollection(k);
                ((JSONArray) v).forEach(id -> rows.addNew().set("fbasedataid", find(p.getRefEntity(), id)));
            } else if ("bd".equals(kind)) {
                o.set(k, find(p.getRefEntity(), v));
            } else if ("l".equals(kind)) {
                o.set(k, ((Number) v).longValue());
            } else {
                o.set(k, v);
            }
        });
    }

    public static JSONObject meta(String section) { return seed.getJSONObject(section); }

    public static DynamicObjectType type(String entity) {
        DynamicObjectType t = TYPES.get(entity);
        if (t == null) {
            throw new IllegalArgumentException("unknown entity " + entity);
        }
        return t;
    }

    public static synchronized long newId() { return nextId++; }

    /** The stored row itself, for base data references; null when absent. */
    public static DynamicObject find(String entity, Object id) {
        if (id == null || id.toString().isEmpty()) {
            return null;
        }
        return ROWS.getOrDefault(entity, new ArrayList<>()).stream()
                .filter(r -> String.valueOf(r.getPkValue()).equals(id.toString())).findFirst().orElse(null);
    }

    /** Stored rows passing every filter, in store order. */
    public static List<DynamicObject> query(String entity, QFilter... filters) {
        return ROWS.getOrDefault(entity, new ArrayList<>()).stream()
                .filter(r -> filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(r)))
                .collect(Collectors.toList());
    }

    /** Copies the entity into the store, replacing the row with the same id; a zero id gets a new one. */
    public static synchronized DynamicObject save(DynamicObject o) {
        String entity = o.getDataEntityType().getName();
        if (o.getLong("id") == 0L) {
            o.set("id", newId());
        }
        List<DynamicObject> rows = ROWS.computeIfAbsent(entity, k -> new ArrayList<>());
        DynamicObject old = find(entity, o.getPkValue());
        if (old == null) {
            old = o.copy();
            rows.add(old);
        } else {
            old.assign(o);
        }
        return old;
    }

    public static synchronized void delete(String entity, Object id) {
        ROWS.getOrDefault(entity, new ArrayList<>()).removeIf(r -> String.valueOf(r.getPkValue()).equals(String.valueOf(id)));
    }

    /** Named lists of the seed, such as form definitions; empty when absent. */
    public static Map<String, Object> section(String name) {
        JSONObject o = seed.getJSONObject(name);
        return o == null ? new LinkedHashMap<>() : o;
    }
}
