/*
 * Fills a mobile page of four ranked amount lists (expense item, applicant, cost department and
 * travel expense item) from grouped totals that the main report page leaves as JSON under "data"
 * in its page cache. After the new data is created, a client callback named paintList is queued.
 * When it returns, the plugin finds the main page, copies its currency, polls that page's cache
 * and writes each group into its own entry entity, sorted by amount. When opened with the showall
 * parameter, as expandall does, it reaches the main page through the pageId parameter instead of
 * through its own parent.
 */
package kd.fi.er.formplugin.report.mb.board.dept.reim;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.reportmb.core.FieldDO;

import org.apache.commons.lang3.StringUtils;

public class DeptAnalysisShowDetailGroupPlugin extends AbstractMobFormPlugin implements TabSelectListener {
    private static final Log log = LogFactory.getLog(DeptAnalysisShowDetailGroupPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl("tabap");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
        addClickListeners(new String[]{"expandall", "returnmainpage"});
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button item = (Button)evt.getSource();
        if ("expandall".equals(item.getKey())) {
            // Opens the full list as a floating form. It passes this page's id, so the new page
            // can find this page's parent, the main page, and the tab now shown, so it opens on
            // the same tab.
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId("er_m_grouplist");
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setCustomParam("pageId", this.getView().getPageId());
            showParameter.setCustomParam("showall", true);
            Tab tab = this.getControl("tabap");
            showParameter.setCustomParam("activeTab", tab.getCurrentTab());
            this.getView().showForm(showParameter);
        } else if ("returnmainpage".equals(item.getKey())) {
            // In full-list mode this button simply closes the floating page.
            releasePage();
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Exactly one of the two buttons is shown: full-list mode hides expandall and the embedded
        // mode hides returnmainpage.
        if (Boolean.TRUE.equals(formShowParameter.getCustomParam("showall"))) {
            getView().setVisible(false, new String[]{"expandall"});
        } else {
            getView().setVisible(false, new String[]{"returnmainpage"});
        }
        // Only expandall sets activeTab; a blank value leaves the default tab active.
        String activeTab = (String)formShowParameter.getCustomParam("activeTab");
        if (StringUtils.isNotBlank(activeTab)) {
            Tab tab = this.getControl("tabap");
            tab.activeTab(activeTab);
        }
        // Painting is deferred to a client callback rather than done here; the callback handler
        // then blocks while it polls the main page cache.
        this.getView().addClientCallBack("paintList", 10);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        IFormView pview = null;
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // In full-list mode the parent is the embedded page that opened this one, so the main page
        // is the parent of the view whose id came in pageId; pageId is expected whenever showall
        // is true.
        if (Boolean.TRUE.equals(formShowParameter.getCustomParam("showall"))) {
            getView().setVisible(false, new String[]{"expandall"});
            Object pageId = formShowParameter.getCustomParam("pageId");
            pview = getView().getView(pageId.toString()).getParentView();
        } else {
            pview = getView().getParentView();
            getView().setVisible(false, new String[]{"returnmainpage"});
        }
        // Visibility is reapplied for any callback, but only the paintList callback reloads data.
        if("paintList".equals(e.getName())){
        	this.settingCurrency(pview);
            this.paintList(pview);
        }
    }
    private void settingCurrency(IFormView pview){
        if(pview !=null){
        	// The currency comes from the main page's model; with no main page the field keeps its
        	// current value.
        	getModel().setValue("currency", pview.getModel().getValue("currency"));
        }
    }
    private void paintList(IFormView mainPageView) {
        Map<String, Map<String, Map<String, Number>>> groupMap = null;
        if(mainPageView !=null){
            String data = getData(mainPageView);
            if(data ==null){
            	this.getView().showErrorNotification("no data");
                return;
            }
            // Expected JSON shape: tab name -> group key -> field alias -> number, e.g.
            // {"applier": {"<key>": {<amount alias>: 300}}}.
            groupMap = (Map<String, Map<String, Map<String, Number>>>)SerializationUtils.fromJsonString(data, Map.class);
        }
        // With no main page or an empty map the lists are left untouched, whereas a cache entry
        // still missing after polling shows an error instead.
        if(groupMap ==null || groupMap.isEmpty()){
            return;
        }
        // Each call fills one tab; a tab name missing from the map is skipped, so its list stays
        // empty.
        getModel().beginInit();
        // 费用项目分组
        this.initEntryEntity(groupMap,"expenseitem","expensegroup","expenseitem","expenseitemamt","seq1");
        // 申请人
        this.initEntryEntity(groupMap,"applier","usergroup","userfield","useramt","seq2");
        // 成本部门
        this.initEntryEntity(groupMap,"costdept","deptgroup","orgfield","orgamt","seq3");
        // 差旅费用项目
        this.initEntryEntity(groupMap,"tripexpenseitem","travelexpensegroup","tripexpenseitem","tripexpenseamt","seq4");
        getModel().endInit();
    }
    // 轮询父页面缓存，等待数据写入
    private String getData(IFormView mainPageView) {
        // Up to 2000 reads with a 20 ms sleep between them, so the callback waits about 40 seconds
        // for the main page to store "data"; null means the entry never appeared.
        int tryAgain = 2000;
        String data = null;
        for (int i = 0;i< tryAgain; ++i){
            data = mainPageView.getPageCache().get("data");
            if(data !=null){
                break;
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e){
                DeptAnalysisShowDetailGroupPlugin.log.warn("InterruptedException", e);
                Thread.currentThread().interrupt();
            }
        }
        return data;
    }
    /**
     * Creates one row per group in a single batch, then fills the rows in descending amount order.
     * The seq field gets the row index plus one, the key field gets the group key and the amount
     * field gets the value under the amount alias. The row count is groupList.size(), the same
     * length as the sorted list, so rows[i] stays in range; only this entry is refreshed
     * afterwards.
     */
    private void initEntryEntity(Map<String, Map<String, Map<String, Number>>> groupMap, String tabName, String entryName, String keyField, String amtField, String seqField){
            Map<String, Map<String, Number>> groupList = groupMap.get(tabName);
            if(groupList ==null){
                return;
            }
            LinkedList<Map.Entry<String, Map<String, Number>>> soryByAmount = this.soryByAmount(groupList);
            int[] rows = getModel().batchCreateNewEntryRow(entryName, groupList.size());
            int i = 0;
            for (Map.Entry<String, Map<String, Number>> entrySet : soryByAmount){
                getModel().setValue(seqField, rows[i] + 1, rows[i]);
                getModel().setValue(keyField, entrySet.getKey(), rows[i]);
                getModel().setValue(amtField, entrySet.getValue().get(FieldDO.amountField.getAlias()), rows[i]);
                i++;
            }
            getView().updateView(entryName);
    }

    // 按金额降序排序
    private LinkedList<Map.Entry<String, Map<String, Number>>> soryByAmount(Map<String, Map<String, Number>> groupList){
        // Orders by the integer part of the amount, largest first: 300.0 comes before 120.7, while
        // 120.7 and 120.2 compare equal and keep the map's iteration order because
        // Collections.sort is stable. A missing amount counts as 0, and a group whose value map is
        // null is placed ahead of groups with values.
        LinkedList<Map.Entry<String, Map<String, Number>>> list = Lists.newLinkedList(groupList.entrySet());
        String name = FieldDO.amountField.getAlias();
        Collections.sort(list, (o1, o2)->{
            Map<String, Number> o1value = o1.getValue();
            Map<String, Number> o2value = o2.getValue();
            if(o1value ==null){
                return -1;
            }
            if(o2value ==null){
                return  1;
            }
            return o2value.getOrDefault(name, 0).intValue() - o1value.getOrDefault(name, BigDecimal.ZERO).intValue();
        });
        return list;
    }
    /**
     * All four lists are filled up front, so switching tabs triggers no loading.
     */
    @Override
    public void tabSelected(TabSelectEvent event) {
    }

    private void releasePage() {
        getView().close();
    }
}
