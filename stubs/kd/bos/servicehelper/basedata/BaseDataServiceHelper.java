// Stand-in for the host platform's BaseDataServiceHelper (not the real platform).
package kd.bos.servicehelper.basedata;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import standin.Store;

public class BaseDataServiceHelper {
    /** Organisations that control the base data of the entity (bd_ctrlorg rows). */
    public static List<Long> getBdCtrlOrgs(String entity) {
        return Store.query("bd_ctrlorg", new QFilter("entity", "=", entity)).stream()
                .map(r -> r.getLong("org")).collect(Collectors.toList());
    }
}
