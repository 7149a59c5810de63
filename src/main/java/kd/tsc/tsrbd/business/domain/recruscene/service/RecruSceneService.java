/*
 * Loads only id, number and name of the scene records whose recrutype equals the given id. The
 * method name aside, that id is the type's, not a scene's.
 */
package kd.tsc.tsrbd.business.domain.recruscene.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 招聘场景服务
 */
public class RecruSceneService {

    /**
     * 查询招聘类型下的招聘场景
     *
     * @param recruTypeId 招聘类型ID
     */
    public static DynamicObject[] getSceneById(long recruTypeId) {
        return BusinessDataServiceHelper.load("tsrbd_recruscene", "id,number,name",
                new QFilter[]{new QFilter("recrutype", "=", recruTypeId)});
    }
}
