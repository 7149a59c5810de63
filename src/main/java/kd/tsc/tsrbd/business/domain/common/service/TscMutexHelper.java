/*
 * Reads platform lock records to tell whether any of the given rows is already held for an
 * operation.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 数据锁查询
 */
public class TscMutexHelper {

    /**
     * 数据上已有的某操作的锁
     */
    public static DynamicObject[] checkHasMutex(String entity, List<Long> pkIds, String operation) {
        // One record per lock on entity, pk and operation; an empty array means none of the pks is
        // locked for it.
        return BusinessDataServiceHelper.load("bos_mutex", "entity,pk,op,user", new QFilter[]{
                new QFilter("entity", "=", entity).and("pk", "in", pkIds).and("op", "=", operation)});
    }
}
