/*
 * After data binding, expands or collapses a collapsible panel on certain reimbursement bills,
 * depending on whether the entry grid inside that panel has rows. The static map, keyed by the
 * form's entity id, gives the panel key and the entry name for each supported form. Forms not in
 * the map, and forms where the panel control is not found, are left as they are.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.container.Container;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 描述：日常费用报销单：冲抵金额账款控制（默认展开/折叠）；<br>
 * 出差费用报销单：还款金额账款控制（默认展开/折叠）；<br>
 * 有单据要做同样的功能，直接丢到这里就行了；
 */
public class DailyReimburseBillForWriteoffmoney extends AbstractFormPlugin {

    /**
     * map.key=formid;<br>
     * 比如：er_dailyreimbursebill；
     */
    protected static final Map<String, EntryAdvContainerPO> clearAdvContainerMap = new HashMap<>();

    static {
        // The trip reimbursement bill uses its own panel and entry keys; the daily and public
        // reimbursement bills share one pair.
        clearAdvContainerMap.put("er_tripreimbursebill", new EntryAdvContainerPO("advconap1", "clearloanentry"));
        clearAdvContainerMap.put("er_dailyreimbursebill", new EntryAdvContainerPO("advconap", "writeoffmoney"));
        clearAdvContainerMap.put("er_publicreimbursebill", new EntryAdvContainerPO("advconap", "writeoffmoney"));
    }

    @Override
    public void afterBindData(EventObject e) {
        // Looked up by entity id, so adding another form only needs another map entry.
        EntryAdvContainerPO entryAdvContainerPO = clearAdvContainerMap.get(this.getView().getEntityId());
        if (entryAdvContainerPO == null) {
            return;
        }
        String advContainerName = entryAdvContainerPO.getAdvContainerName();
        String entryEntityName = entryAdvContainerPO.getEntityName();
        Container advconap = this.getControl(advContainerName);
        if (advconap != null) {
            int entryRowCount = this.getModel().getEntryRowCount(entryEntityName);
            // For example, two write-off rows expand the panel and zero rows collapse it.
            if (entryRowCount > 0) {
                advconap.setCollapse(false);
            } else {
                advconap.setCollapse(true);
            }
        }
    }

    /**
     * 页签名和页签实体名；
     */
    private static class EntryAdvContainerPO {
        private String advContainerName;
        private String entityName;

        public EntryAdvContainerPO() {
        }

        public EntryAdvContainerPO(String advContainerName, String entityName) {
            this.advContainerName = advContainerName;
            this.entityName = entityName;
        }

        public String getAdvContainerName() {
            return advContainerName;
        }

        public void setAdvContainerName(String advContainerName) {
            this.advContainerName = advContainerName;
        }

        public String getEntityName() {
            return entityName;
        }

        public void setEntityName(String entityName) {
            this.entityName = entityName;
        }
    }

}
