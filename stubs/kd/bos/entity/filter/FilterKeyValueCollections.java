// Stand-in for the host platform's FilterKeyValueCollections (not the real platform).
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterKeyValueCollections {
    private final List<FilterKeyValueCollection> filterValueCollection = new ArrayList<>();

    public List<FilterKeyValueCollection> getFilterValueCollection() { return filterValueCollection; }
}
