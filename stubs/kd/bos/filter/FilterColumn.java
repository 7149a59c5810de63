// Stand-in for the host platform's FilterColumn (not the real platform).
package kd.bos.filter;

import java.util.List;

public class FilterColumn {
    private final String fieldName;
    private final List<Object> defaultValues;

    public FilterColumn(String fieldName, List<Object> defaultValues) {
        this.fieldName = fieldName;
        this.defaultValues = defaultValues;
    }

    public String getFieldName() { return fieldName; }
    public List<Object> getDefaultValues() { return defaultValues; }
}
