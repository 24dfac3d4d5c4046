// Stand-in for the platform's TreeReportListEvent: whether a report list shows its rows as a tree, and on which column
// the tree opens.
package kd.bos.report.events;

import java.util.EventObject;

public class TreeReportListEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private boolean treeReportList;
    private String treeExpandColId;

    public TreeReportListEvent(Object source) {
        super(source);
    }

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }

    public String getTreeExpandColId() {
        return treeExpandColId;
    }

    public void setTreeExpandColId(String treeExpandColId) {
        this.treeExpandColId = treeExpandColId;
    }
}
