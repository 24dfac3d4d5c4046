// Stand-in for the platform's BFRowLinkUpNode: a bill of the business flow with the source bills it came from, as a
// tree.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BFRowLinkUpNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BFRowId rowId;
    private final Map<BFRowId, BFRowLinkUpNode> sNodes = new LinkedHashMap<>();

    public BFRowLinkUpNode(BFRowId rowId) {
        this.rowId = rowId;
    }

    public BFRowId getRowId() {
        return rowId;
    }

    /** The source nodes, by their row id. */
    public Map<BFRowId, BFRowLinkUpNode> getSNodes() {
        return sNodes;
    }
}
