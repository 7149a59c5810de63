// Stand-in for the host platform's form data model (not the real platform): holds one entity and raises change events.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import standin.Store;

public class IDataModel implements IEntryOperate {
    private final IFormView view;
    private DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private final Set<String> firing = new HashSet<>();
    private boolean dataChanged;

    public IDataModel(IFormView view, DynamicObject dataEntity) {
        this.view = view;
        this.dataEntity = dataEntity;
    }

    public DynamicObject getDataEntity() { return dataEntity; }

    /**
     * The includeEntry argument is ignored here, and the same held entity is returned either way;
     * on the platform, passing true is what asks for the entity with its entry rows included.
     */
    public DynamicObject getDataEntity(boolean includeEntry) { return dataEntity; }

    public void setDataEntity(DynamicObject dataEntity) { this.dataEntity = dataEntity; }

    private DynamicObjectType type() { return dataEntity.getDataEntityType(); }

    /** The rows of an entry; a nested entry is read under its parent's current row, null when there is none. */
    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        if (type().getProperty(entryKey) != null) {
            return dataEntity.getDynamicObjectCollection(entryKey);
        }
        for (DynamicProperty p : type().getProperties()) {
            if ("entry".equals(p.getKind()) && p.getItemType().findOwner(entryKey) != null) {
                DynamicObject parent = getEntryRowEntity(p.getName(), getEntryCurrentRowIndex(p.getName()));
                return parent == null ? null : parent.getDynamicObjectCollection(entryKey);
            }
        }
        return null;
    }

    /** The entry key that owns a field, or null for a header field. */
    private String entryOf(String key) {
        DynamicObjectType owner = type().findOwner(key);
        return owner == null || owner == type() ? null : owner.getName();
    }

    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? dataEntity.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return dataEntity.get(key);
        }
        DynamicObject r = getEntryRowEntity(entry, row);
        return r == null ? null : r.get(key);
    }

    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        DynamicObject target = entry == null ? dataEntity : getEntryRowEntity(entry, row);
        if (target == null) {
            return;
        }
        DynamicProperty p = target.getDataEntityType().getProperty(key);
        if (p == null) {
            target.set(key, value);
            return;
        }
        Object old = target.get(key);
        Object v = convert(p, value, target);
        if (Objects.equals(norm(old), norm(v))) {
            return;
        }
        target.set(key, v);
        DynamicProperty top = type().getProperty(entry == null ? key : topEntry(entry));
        dataEntity.getBizChanged().set(top == null ? 0 : top.getOrdinal());
        if (firing.add(key)) {
            try {
                PropertyChangedArgs args = new PropertyChangedArgs(p, new ChangeData(target, row, old, v));
                for (AbstractFormPlugin plugin : view.getPlugins()) {
                    plugin.propertyChanged(args);
                }
            } finally {
                firing.remove(key);
            }
        }
    }

    private String topEntry(String entry) {
        return type().getProperty(entry) != null ? entry : type().getProperties().stream()
                .filter(p -> "entry".equals(p.getKind()) && p.getItemType().findOwner(entry) != null)
                .map(DynamicProperty::getName).findFirst().orElse(entry);
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        if (v instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) v).stream().map(r -> norm(r.get("fbasedataid"))).collect(Collectors.toList());
        }
        return v;
    }

    private static Object convert(DynamicProperty p, Object value, DynamicObject target) {
        switch (p.getKind()) {
            case "s": case "mc":
                return value == null ? "" : value.toString();
            case "b":
                return Boolean.TRUE.equals(value) || "true".equals(String.valueOf(value)) || "1".equals(String.valueOf(value));
            case "l":
                return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
            case "bd":
                return value == null || value instanceof DynamicObject ? value : Store.find(p.getRefEntity(), value);
            case "mbd":
                DynamicObjectCollection rows = new DynamicObjectCollection(p.getItemType(), target);
                Collection<?> ids = value == null ? new ArrayList<>() : value instanceof Collection ? (Collection<?>) value
                        : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value.toString().split(","));
                ids.stream().filter(id -> id != null && !id.toString().isEmpty()).forEach(id -> rows.addNew().set("fbasedataid",
                        id instanceof DynamicObject ? id : Store.find(p.getRefEntity(), id)));
                return rows;
            default:
                return value;
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        // the rows go into a new collection, so a collection read before keeps the old rows
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (rows != null) {
            rows.getParent().set(entryKey, new DynamicObjectCollection(rows.getDynamicObjectType(), rows.getParent()));
        }
        currentRows.put(entryKey, -1);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] created = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew().set("seq", (long) rows.size());
            created[i] = rows.size() - 1;
        }
        currentRows.put(entryKey, rows.size() - 1);
        return created;
    }

    /** Deletes rows as the grid's delete does, raising beforeDeleteRow and afterDeleteRow; false when cancelled. */
    public boolean deleteEntryRows(String entryKey, int[] rowIndexes) {
        DynamicProperty p = type().findOwner(entryKey) == null ? null
                : type().findOwner(entryKey).getProperty(entryKey);
        BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(p, rowIndexes);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.beforeDeleteRow(before);
        }
        if (before.isCancel()) {
            return false;
        }
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        List<DynamicObject> gone = Arrays.stream(rowIndexes).mapToObj(rows::get).collect(Collectors.toList());
        rows.removeAll(gone);
        currentRows.put(entryKey, rows.isEmpty() ? -1 : 0);
        dataEntity.getBizChanged().set(p == null ? 0 : p.getOrdinal());
        AfterDeleteRowEventArgs after = new AfterDeleteRowEventArgs(p, rowIndexes);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.afterDeleteRow(after);
        }
        return true;
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) { currentRows.put(entryKey, row); }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return currentRows.getOrDefault(entryKey, rows == null || rows.isEmpty() ? -1 : 0);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rows == null || row < 0 || row >= rows.size() ? null : rows.get(row);
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return rows == null ? 0 : rows.size();
    }

    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            dataEntity.getBizChanged().clear();
        }
    }

    public boolean getDataChanged() { return dataChanged || !dataEntity.getBizChanged().isEmpty(); }
}
