// Stand-in for the host platform's FilterContainer (not the real platform).
package kd.bos.filter;

import java.util.Arrays;

import kd.bos.entity.filter.FilterKeyValue;
import kd.bos.entity.filter.FilterKeyValueCollection;
import kd.bos.entity.filter.FilterValue;
import kd.bos.form.control.Control;

public class FilterContainer extends Control {
    private final FilterValue cachedFilterValues = new FilterValue();

    public FilterValue getCachedFilterValues() { return cachedFilterValues; }

    /** Records a filter the user chose: a field name and its value, as the container caches them. */
    public void addFilter(String fieldName, Object value) {
        FilterKeyValueCollection c = new FilterKeyValueCollection();
        c.getFilterKeyValues().add(new FilterKeyValue("FieldName", Arrays.asList(fieldName)));
        c.getFilterKeyValues().add(new FilterKeyValue("Value", Arrays.asList(value)));
        cachedFilterValues.getOtherFilterValues().getFilterValueCollection().add(c);
    }
}
