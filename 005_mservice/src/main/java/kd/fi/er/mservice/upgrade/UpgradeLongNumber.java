/*
 * Rebuilds the long codes of tax classification codes from their parent chains. All rows are
 * grouped by parent id into a map, and putTree hangs each group under its parent, starting from a
 * synthetic root with id 0. setLongNumber then fills the long codes from the top down, and
 * changeSql collects one update per node for a single batch. The three tree methods must run in
 * that order on the same root.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 更新 税收分类编码 的长编码
 */
public class UpgradeLongNumber implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog(ResManager.loadKDString("开始更新税收分类编码，dbKey：sys",
                "UpgradeLongNumber_0", "fi-er-mservice", new Object[0]));
        //所有税收分类
        Map<Long, List<Node>> allChild = Maps.newHashMap();
        String selectSql = "SELECT FID,FPARENTID,FNUMBER,FLONGNUMBER FROM T_ER_TAXCLASSCODE";
        DB.query(DBRoute.of("sys"), selectSql, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                while(resultSet.next()){
                    // getLong reads a null FPARENTID as 0, so such rows become top-level nodes.
                    Node node = new Node(resultSet.getLong("FID"), resultSet.getLong("FPARENTID"), resultSet.getString("FNUMBER"), resultSet.getString("FLONGNUMBER"));
                    long parentid = node.getParentid();
                    List<Node> childs = allChild.get(parentid);
                    if (childs == null) {
                        childs = Lists.newArrayList();
                        allChild.put(parentid, childs);
                    }
                    childs.add(node);
                }
                return null;
            }
        });
        // Root id 0 collects the rows whose parent id is 0, and its long code "0" is the marker
        // that setLongNumber checks.
        Node rootNode = new Node(0, 0, "0", "0");
        //按父子关系建树
        putTree(rootNode, allChild);
        //修改长编码
        setLongNumber(rootNode);
        List<Object[]> param = new LinkedList<Object[]>();
        changeSql(rootNode, param);
        String updateSql = "UPDATE T_ER_TAXCLASSCODE SET FLONGNUMBER = ? WHERE FID = ? ";
        if (!param.isEmpty()) {
            DB.executeBatch(DBRoute.of("sys"), updateSql, param);
        }
        return result;
    }

    /**
     * Post-order walk: a node's descendants are queued before the node itself. Every node under
     * the root is queued, including top-level nodes whose value did not change.
     */
    public void changeSql(Node rootNode, List<Object[]> param) {
        List<Node> childs = rootNode.getChild();
        if (childs == null || childs.isEmpty()) {
            return;
        }
        for (Node node : childs) {
            this.changeSql(node, param);
            param.add(new Object[]{node.getLongNumber(), node.getId()});
        }
    }

    /**
     * Top-level nodes keep their stored long code, because the root's code is "0". Every deeper
     * node gets its parent's new code, a dot and its own number: a top-level code "1" with a child
     * numbered "01" and a grandchild numbered "02" yields "1.01" and "1.01.02". Each parent is set
     * before the recursion, so children see the updated value.
     */
    public void setLongNumber(Node rootNode) {
        List<Node> childs = rootNode.getChild();
        if (childs == null || childs.isEmpty()) {
            return;
        }
        for (Node node : childs) {
            if(!"0".equals(rootNode.longNumber)){
                node.longNumber = rootNode.longNumber + "." + node.number;
            }
            this.setLongNumber(node);
        }
    }

    /**
     * Only rows reachable from id 0 through parent links are attached, and any other row is never
     * updated.
     */
    public void putTree(Node rootNode, Map<Long, List<Node>> allChild) {
        long id = rootNode.getId();
        List<Node> childs = allChild.get(id);
        if (childs == null) {
            return;
        }
        rootNode.addAllChild(childs);
        for (Node node : childs) {
            this.putTree(node, allChild);
        }
    }

    /**
     * One tax code row with its children; setLongNumber rewrites longNumber in place.
     */
    public static class Node {
        private List<Node> child;
        /**
         * 主键ID
         */
        private long id;
        /**
         * 父ID
         */
        private long parentid;
        /**
         * 编码
         */
        private String number;
        /**
         * 长编码
         */
        private String longNumber;

        public Node(long id, long parentid, String number, String longNumber){
            this.id = id;
            this.parentid = parentid;
            this.number = number;
            this.longNumber = longNumber;
            this.child = Lists.newArrayListWithExpectedSize(1);
        }

        public boolean addChild(Node node){
            return child.add(node);
        }

        public boolean addAllChild(List<Node> nodes){
            return child.addAll(nodes);
        }

        public List<Node> getChild() {
            return child;
        }

        public long getId() {
            return id;
        }

        public long getParentid() {
            return parentid;
        }

        public String getNumber() {
            return number;
        }

        public String getLongNumber() {
            return longNumber;
        }
    }
}
