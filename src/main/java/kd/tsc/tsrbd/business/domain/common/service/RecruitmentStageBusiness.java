/*
 * Looks up recruitment stages, singly by number through the cache or in bulk by primary keys into
 * a map keyed by id.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 招聘环节（tsrbd_recrustgnew）查询
 */
public class RecruitmentStageBusiness {
    private static final String STAGE_ENTITY = "tsrbd_recrustgnew";

    public static DynamicObject getStageByNumber(String number) {
        // Returns the stage with this number, selecting only id, number and name.
        return BusinessDataServiceHelper.loadSingleFromCache(STAGE_ENTITY, "id,number,name",
                new QFilter[]{new QFilter("number", "=", number)});
    }

    /**
     * 按主键查询环节，按主键顺序返回
     */
    public static Map<Long, DynamicObject> getDyMapByPkList(Object[] pks) {
        // Entries follow the order in which load returns the stages; keys that match no stage are
        // simply absent from the map.
        Map<Long, DynamicObject> stages = new LinkedHashMap<>(pks.length);
        for (DynamicObject stage : BusinessDataServiceHelper.load(STAGE_ENTITY, "id,number,name",
                new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))})) {
            stages.put(stage.getLong("id"), stage);
        }
        return stages;
    }
}
