// Stand-in for the project application's ProjectService (pmgt.pmas): a user may use the stored projects ("bd_project")
// whose "members" rows name the user.
package kd.bos.servicehelper.app;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ProjectService {

    /** The ids of the projects the user is a member of. */
    public Set<Long> getPermissionProjects(String userId) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject project : MemoryStore.get().load("bd_project",
                new QFilter[] {new QFilter("members.user.id", "=", Long.valueOf(userId))})) {
            ids.add((Long) project.getPkValue());
        }
        return ids;
    }
}
