// Stand-in for the host platform's property metadata (not the real platform): one field of an entity type.
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {
    /** s text, mc multi-combo text, b boolean, l long, bd base data, mbd multi base data, entry entry rows */
    private final String name;
    private final String kind;
    private final String ref;
    private final String displayName;
    private final boolean mustInput;
    private final int ordinal;
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String ref, String displayName, boolean mustInput, int ordinal,
                           DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.ref = ref;
        this.displayName = displayName == null ? name : displayName;
        this.mustInput = mustInput;
        this.ordinal = ordinal;
        this.itemType = itemType;
    }

    public String getName() { return name; }
    public String getKind() { return kind; }
    public String getRefEntity() { return ref; }
    public String getDisplayName() { return displayName; }
    public boolean isMustInput() { return mustInput; }
    public int getOrdinal() { return ordinal; }
    public DynamicObjectType getItemType() { return itemType; }
    public boolean isEntry() { return "entry".equals(kind) || "mbd".equals(kind); }
}
