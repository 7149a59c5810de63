// Stand-in for the host platform's DispatchServiceHelper (not the real platform): services of other apps answered from the store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class DispatchServiceHelper {
    /**
     * Answers the application file services of the other recruitment apps from their "&lt;app&gt;_appfile" rows:
     * queryAppfileRecrustst(stageId, statusIds) tells whether a file uses one of the statuses in the stage,
     * getProcessInstDysByStage(processId, stageIds) returns the files of the process standing in those stages.
     */
    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String entity = app + "_appfile";
        if ("queryAppfileRecrustst".equals(method)) {
            return !Store.query(entity, new QFilter("recrustg", "=", args[0]).and("recrustat", "in", (List<?>) args[1])).isEmpty();
        }
        if ("getProcessInstDysByStage".equals(method)) {
            return Store.query(entity, new QFilter("recruproc", "=", args[0]).and("recrustg", "in", (List<?>) args[1]))
                    .toArray(new DynamicObject[0]);
        }
        throw new IllegalArgumentException("no service " + app + "." + service + "." + method);
    }
}
