// Stand-in for the platform's BFRowLinkDownNode: a bill of the business flow with the target bills that came from
// it, as a tree.
package kd.bos.entity.botp.runtime;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class BFRowLinkDownNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final BFRowId rowId;
    private final Map<BFRowId, BFRowLinkDownNode> tNodes = new LinkedHashMap<>();

    public BFRowLinkDownNode(BFRowId rowId) {
        this.rowId = rowId;
    }

    public BFRowId getRowId() {
        return rowId;
    }

    /** The target nodes, by their row id. */
    public Map<BFRowId, BFRowLinkDownNode> getTNodes() {
        return tNodes;
    }
}
