// Stand-in for the platform's HasPermOrgResult: the organisations a user holds a right in, or that he holds it in all.
package kd.bos.permission.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HasPermOrgResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean allOrgPerm;
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = hasPermOrgs == null ? new ArrayList<>() : hasPermOrgs;
    }

    /** True when the right is held in every organisation; the list of organisations is then empty. */
    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}
