/*
 * Turns one field of every entry row into a list of Long ids, keeping row order and leaving out
 * rows where the field is null.
 */
package kd.tsc.tsrbd.common.utils;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 从分录中取出某字段的值列表
 */
public class ExtractParamToListUtil {

    /**
     * 分录各行字段的ID，基础资料字段取其主键，空值跳过
     */
    public static List<Long> extractParamToList(DynamicObjectCollection collection, String field) {
        // A base data value gives its id property. Any other value is parsed from its text, so an
        // empty or non-numeric string throws NumberFormatException.
        return collection.stream().map(row -> row.get(field)).filter(Objects::nonNull)
                .map(value -> value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : Long.valueOf(value.toString()))
                .collect(Collectors.toList());
    }
}
