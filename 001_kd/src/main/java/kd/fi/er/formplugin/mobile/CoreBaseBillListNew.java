/*
 * Base for mobile bill lists that show the current user's bills on tabs, one tab per group of bill
 * states. The subclass passes one state-info object per tab; after binding, each tab's caption is
 * set from its state info. Selecting a tab stores its key in the page cache and refreshes the
 * list, and the filter step reads that key back to pick the tab's state group. Each query is
 * limited to bills where the current user is applicant or creator, plus the selected tab's state
 * filter.
 */
package kd.fi.er.formplugin.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * 移动端单据列表公共插件：按页签分组显示当前用户的单据，每个页签对应一组单据状态。状态 "E1"、"E2" 把审核通过（E）的
 * 单据分成两类：还有待付款金额（encashamount 大于 0）的仍在处理中（E1），无待付款的已完成（E2）。
 */
public abstract class CoreBaseBillListNew extends AbstractMobListPlugin implements TabSelectListener {

    /**
     * 页签控件
     */
    protected static final String TAB_KEY = "tabap";

    /**
     * 列表控件
     */
    protected static final String BILL_LIST_KEY = "billlistap";

    /**
     * Page cache key holding the key of the tab the user last selected; it is absent until a tab
     * is first selected.
     */
    private static final String CURRENT_TAB = "currenttab";

    private final List<MobileListStateInfo> stateInfoList;

    public CoreBaseBillListNew(List<MobileListStateInfo> stateInfoList) {
        // A null list becomes empty, so no captions are set and no state filter is added, leaving
        // only the user filter.
        this.stateInfoList = stateInfoList == null ? Collections.emptyList() : stateInfoList;
    }

    /**
     * 列表的单据标识
     */
    protected abstract String getEntityName();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl(TAB_KEY);
        if (tab != null) {
            // Without the tab control no tab events arrive and the list stays on the first tab's
            // states.
            tab.addTabSelectListener(this);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 页签标题取状态栏对象的多语言标题
        for (MobileListStateInfo stateInfo : stateInfoList) {
            Map<String, Object> metadata = new HashMap<>(2);
            metadata.put("text", stateInfo.getTabName());
            // Each tab is found by its tab number, so the tab numbers must match the control keys
            // of the tabs.
            this.getView().updateControlMetadata(stateInfo.getTabNum(), metadata);
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // The key is stored before the refresh because the refreshed list reads it back to choose
        // its state filter.
        this.getPageCache().put(CURRENT_TAB, tabSelectEvent.getTabKey());
        BillList billList = this.getControl(BILL_LIST_KEY);
        if (billList != null) {
            billList.refresh();
        }
    }

    /**
     * 只显示当前用户（申请人或创建人）的单据，状态按当前页签过滤
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        long userId = RequestContext.get().getCurrUserId();
        // One filter with an OR, so a bill matches when the user is its applicant or its creator.
        e.getQFilters().add(new QFilter("applier", "=", userId).or(new QFilter("creator", "=", userId)));
        MobileListStateInfo stateInfo = this.getCurrentStateInfo();
        if (stateInfo != null) {
            e.getQFilters().add(this.getStateFilter(stateInfo.getStateList()));
        }
    }

    private MobileListStateInfo getCurrentStateInfo() {
        // Before any tab is selected the cache has no key, and the first state info is used; a key
        // that matches no tab gives null and no state filter.
        String currentTab = this.getPageCache().get(CURRENT_TAB);
        for (MobileListStateInfo stateInfo : stateInfoList) {
            if (currentTab == null || stateInfo.getTabNum().equals(currentTab)) {
                return stateInfo;
            }
        }
        return null;
    }

    private QFilter getStateFilter(List<String> states) {
        // Plain states go into one billstatus "in" list, while E1 and E2 become
        // approved-and-amount conditions joined with OR.
        List<String> billStatus = new ArrayList<>(states.size());
        QFilter filter = null;
        for (String state : states) {
            QFilter stateFilter = null;
            if ("E1".equals(state)) {
                stateFilter = new QFilter("billstatus", "=", "E").and(new QFilter("encashamount", ">", 0));
            } else if ("E2".equals(state)) {
                stateFilter = new QFilter("billstatus", "=", "E").and(new QFilter("encashamount", "<=", 0));
            } else {
                billStatus.add(state);
            }
            if (stateFilter != null) {
                filter = filter == null ? stateFilter : filter.or(stateFilter);
            }
        }
        QFilter statusFilter = new QFilter("billstatus", "in", billStatus);
        // Example: states [A, E1] give billstatus in (A) OR (billstatus = E AND encashamount > 0).
        return filter == null ? statusFilter : statusFilter.or(filter);
    }
}
