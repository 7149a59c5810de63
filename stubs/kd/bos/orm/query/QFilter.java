// Stand-in for the host platform's query filter (not the real platform): evaluated in memory by standin.Store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    private static String norm(Object o) {
        if (o instanceof DynamicObject) {
            o = ((DynamicObject) o).getPkValue();
        }
        if (o instanceof Boolean) {
            return (Boolean) o ? "1" : "0";
        }
        return String.valueOf(o);
    }

    /** All values a dotted path reaches, through base data and entry rows. */
    private static List<Object> values(Object o, String path) {
        List<Object> out = new ArrayList<>();
        if (o instanceof Collection) {
            ((Collection<?>) o).forEach(i -> out.addAll(values(i, path)));
            return out;
        }
        if (!(o instanceof DynamicObject)) {
            out.add(path.isEmpty() ? o : null);
            return out;
        }
        if (path.isEmpty()) {
            out.add(o);
            return out;
        }
        DynamicObject d = (DynamicObject) o;
        String head = path.contains(".") ? path.substring(0, path.indexOf('.')) : path;
        String rest = path.contains(".") ? path.substring(path.indexOf('.') + 1) : "";
        if (d.getDataEntityType().getProperty(head) == null && head.matches("\\d+")) {
            out.add(path);
            return out;
        }
        return values(d.get(head), rest);
    }

    public boolean test(DynamicObject row) {
        List<String> actual = values(row, property).stream().map(QFilter::norm).collect(Collectors.toList());
        Collection<?> wanted = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        List<String> w = wanted.stream().map(QFilter::norm).collect(Collectors.toList());
        boolean any = actual.stream().anyMatch(w::contains);
        // Every comparison other than = and in is treated as a negation in this stub, so > or like
        // keep the rows whose value differs, unlike the platform's filter, which applies each
        // operator as its query does.
        boolean ok = "=".equals(cp) || "in".equals(cp) ? any : !any;
        return ok && ands.stream().allMatch(f -> f.test(row));
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + ands.stream().map(f -> " and " + f).collect(Collectors.joining());
    }
}
