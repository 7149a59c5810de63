// Stand-in for the host platform's FilterValue (not the real platform).
package kd.bos.entity.filter;

public class FilterValue {
    private final FilterKeyValueCollections otherFilterValues = new FilterKeyValueCollections();

    public FilterKeyValueCollections getOtherFilterValues() { return otherFilterValues; }
}
