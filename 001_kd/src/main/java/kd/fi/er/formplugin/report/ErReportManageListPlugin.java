/*
 * Shows two bill lists, loan and reimbursement, inside a tab control, loading each list into its
 * tab's container on first selection and reusing it afterwards. registerListener attaches the tab
 * listener, afterBindData shows the loan list first, and tabSelected maps the chosen tab key to an
 * enum entry. shiftTab keeps each shown list's page id in the page cache, keyed by the list's bill
 * form id, so a later switch re-sends the cached view instead of building a new list.
 */
package kd.fi.er.formplugin.report;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.SessionManager;
import kd.fi.er.common.ShowPageUtils;

public class ErReportManageListPlugin extends AbstractFormPlugin implements TabSelectListener {
    private static final String TABAP = "tabap";

    /**
     * Pairs each tab key with the bill form id of the list displayed in that tab; the key is the
     * container target and the value is the cache key.
     */
    enum TabAndMetaDataId{
        LOAN("loantab","er_loanbill_ds"),
        REIMBURSE("reimtab","er_reimbursebill_ds");

        private String key;
        private String value;

        TabAndMetaDataId(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        Tab tab = this.getControl(TABAP);
        tab.addTabSelectListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        shiftTab(TabAndMetaDataId.LOAN);
    }

    private void shiftTab(TabAndMetaDataId tabAndMetaDataId){
        String billFormId = tabAndMetaDataId.getValue();
        String targetKey = tabAndMetaDataId.getKey();
        // Because the cache is keyed by bill form id, each list form is created at most once per
        // host page.
        String pageIdCache = this.getPageCache().get(billFormId);
        if(pageIdCache != null && !pageIdCache.isEmpty()) {
            IFormView view = SessionManager.getCurrent().getView(pageIdCache);
            // A cached page id means the list already exists, so its view is sent to the client
            // again rather than shown anew.
            this.getView().sendFormAction(view);
        }else {
            ListShowParameter listFormShowParameter = ShowPageUtils.createListFormShowParameter(
                    "bos_list", targetKey, billFormId, ShowType.InContainer, null);
            this.getView().showForm(listFormShowParameter);
            // The page id is stored after showForm so that the next selection of the same tab
            // takes the cached branch above.
            this.getPageCache().put(billFormId, listFormShowParameter.getPageId());
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        String selectKey = tabSelectEvent.getTabKey();
        // Tab keys not listed in the enum fall through both checks and change nothing.
        if(TabAndMetaDataId.LOAN.getKey().equals(selectKey)){
            shiftTab(TabAndMetaDataId.LOAN);
        }
        if(TabAndMetaDataId.REIMBURSE.getKey().equals(selectKey)){
            shiftTab(TabAndMetaDataId.REIMBURSE);
        }
    }
}
