/*
 * Builds the mobile department loan analysis board: a ring chart splitting outstanding loan
 * amounts into not-due, coming-due and overdue parts, plus an embedded grouped list. refreshPage
 * runs when the loan tab is selected, when the coming-days, org or currency field changes, or when
 * the days-setting dialog closes. It builds one TableDO per configured bill entity through getMeta
 * and loadTable, runs the query through a proxy, and sets loandatatag to 1 or 0 depending on
 * whether any table returned rows. When rows exist, two handlers compute the chart sums and the
 * grouped rows; the grouped rows are stored as JSON under "loanmap" in the page cache before the
 * list form is reloaded.
 */
package kd.fi.er.formplugin.report.mb.board.dept.loan;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.chart.Chart;
import kd.bos.form.chart.PieSeries;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.reportmb.context.DeptLoanAnalysisContext;
import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;
import kd.fi.er.business.reportmb.datahandler.IMBReportDataHandler;
import kd.fi.er.business.reportmb.datahandler.analysis.loan.Group2ListHandler;
import kd.fi.er.business.reportmb.datahandler.analysis.loan.SumAmountByDeadDateHandler;
import kd.fi.er.business.reportmb.query.CommonQueryExecute;
import kd.fi.er.business.reportmb.query.CommonQueryExecuteProxy;
import kd.fi.er.business.reportmb.query.IRptQueryExecute;
import kd.fi.er.formplugin.report.mb.meta.DeptLoanAnalysisTableMeta;
import kd.fi.er.formplugin.report.mb.util.MBReportUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 部门借款分析
 *
 */
public class DeptLoanAnalysisIndexPlugin extends AbstractMobFormPlugin implements TabSelectListener {

    /**
     * Form id of the modal days-setting dialog; it doubles as the close-callback action id, which
     * lets closedCallBack recognize the dialog's return.
     */
    private static final String ER_M_DAYSSETTING = "er_m_dayssetting";

    private static final String PIECHARTAP = "piechartap";
    private static final String LOANFILTERPAGE = "loanfilterpage";
    /**
     * Separator for the comma-joined bill types and entity ids read from the model.
     */
    private static final String JOINSTR = ",";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        // The filter button is registered here and handled in click.
        addClickListeners(new String[]{LOANFILTERPAGE});
    }


    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        // Only the tab keyed "loan" triggers a refresh.
        if ("loan".equals(tabSelectEvent.getTabKey())) {
            refreshPage();
        }
    }

    private void refreshPage(){
        DeptLoanAnalysisContext context = new DeptLoanAnalysisContext();
        context.setView(getView());
        context.setTables(loadTable());
        // The coming-days value is passed into the context that both the query and the handlers
        // receive.
        Integer comingdaycount = (Integer) this.getModel().getValue("comingdays");
        context.setComingDays(comingdaycount);
        CommonQueryExecute queryExecute = new CommonQueryExecute(context);
        IRptQueryExecute proxy = new CommonQueryExecuteProxy(queryExecute);
        Map<TableDO, List<Object[]>> data = proxy.doExecute();
        // The flag becomes 1 when at least one table returned a row; for example, tables returning
        // 0, 0 and 2 rows give 1. When every table is empty, the method returns early, so the
        // chart, the cache and the list keep their earlier contents.
        if(data.values().stream().anyMatch(list-> !list.isEmpty())){
            this.getModel().setValue("loandatatag",1);
        }else{
            this.getModel().setValue("loandatatag",0);
            return;
        }
        IMBReportDataHandler<Map<String, Object>> dataHandler = new SumAmountByDeadDateHandler(data);
        Map<String, Object> result = dataHandler.doHandler(context);

        IMBReportDataHandler<Map<String, List<Map<String, Object>>>> group2ListHandler = new Group2ListHandler(data);
        Map<String, List<Map<String, Object>>> groupMap = group2ListHandler.doHandler(context);
        // The grouped rows are serialized to a JSON string because the page cache stores strings.
        this.getPageCache().put("loanmap", SerializationUtils.toJsonString(groupMap));

        //绘制饼图
        paintChart(result);
        //绘制list
        paintList();
    }


    private List<TableDO> loadTable(){


        List<TableDO> tables = Lists.newArrayListWithCapacity(4);
        Map<DeptLoanAnalysisTableMeta.BILLTYPE, String[]> meta = this.getMeta();

        QFilter orgFilter = null;
        // Bills in status A, D or H are excluded from every table.
        QFilter billStatusFilter = new QFilter("billstatus", "not in", new String[]{"A", "D", "H"});
        // The condition "1 != 1" matches no row and serves as the fallback whenever an org or
        // currency condition cannot be built.
        QFilter nonFilter = new QFilter("1", "!=",1);
        // When no currency is set, the always-false filter stands in so the report shows no rows.
        DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
        QFilter currencyFilter = currency == null ? nonFilter : new QFilter("currency", "=", currency.getPkValue());
        // One TableDO is made per non-blank entity id; for example, a value "x,,y" splits into
        // "x", "" and "y", giving two tables. The same status and currency filter objects are
        // appended to every table.
        for (Map.Entry<DeptLoanAnalysisTableMeta.BILLTYPE, String[]> entry : meta.entrySet()) {
            DeptLoanAnalysisTableMeta.BILLTYPE billtype = entry.getKey();
            String[] entityIds = entry.getValue();
            for (String entityId : entityIds) {
                if(StringUtils.isNotBlank(entityId)){
                    TableDO tableDO = DeptLoanAnalysisTableMeta.createTableDO(billtype, entityId);
                    tables.add(tableDO);
                    List<QFilter> qFilters = tableDO.getQFilters();
                    // Trip loans filter on encashed amount > 0 and the trip org field; other bill
                    // types filter on entry balance > 0 and the general org field.
                    if(billtype == DeptLoanAnalysisTableMeta.BILLTYPE.TRIPLOAN){
                        qFilters.add(new QFilter(FieldDO.trip_encashedAmtField.getFilterKey(),">", BigDecimal.ZERO));
                        orgFilter =  getFilter("org", FieldDO.trip_orgField.getFilterKey());
                        // With no org chosen, the table gets the always-false filter and returns
                        // nothing.
                        if(orgFilter == null){
                            orgFilter = nonFilter;
                        }
                    }else{
                        qFilters.add(new QFilter(FieldDO.entry_balanceAmtField.getFilterKey(), ">", BigDecimal.ZERO));
                        orgFilter = getFilter("org", FieldDO.orgField.getFilterKey());
                        if(orgFilter == null){
                            orgFilter = nonFilter;
                        }
                    }
                    qFilters.add(orgFilter);
                    qFilters.add(currencyFilter);
                    qFilters.add(billStatusFilter);
                }
            }
        }

        return tables;
    }

    /**
     * Builds an "in" filter from each selected entry's fbasedataid_id. It returns null when the
     * value is not a collection or the collection is empty, so callers substitute their own
     * fallback.
     */
    private QFilter getFilter(String valField,String filterField){
        QFilter filter = null;
        Object val = this.getModel().getValue(valField);
        if(val instanceof DynamicObjectCollection){
            DynamicObjectCollection coll = (DynamicObjectCollection)val;
            if(!coll.isEmpty()){
                filter = new QFilter(filterField, "in", coll.stream().map(v->v.get("fbasedataid_id")).collect(Collectors.toList()));
            }
        }
        return filter;
    }

    /**
     * Maps each token of the comma-joined loanbilltype to the entity ids kept in that type's own
     * field; for example, "dailyloan,prepay" yields DAILYLOAN and PREPAYBILL entries. Unknown
     * tokens are ignored, and a repeated token overwrites the same key.
     */
    private Map<DeptLoanAnalysisTableMeta.BILLTYPE, String[]> getMeta() {
        Map<DeptLoanAnalysisTableMeta.BILLTYPE, String[]> map = Maps.newHashMapWithExpectedSize(4);
        Object loanbilltype = this.getModel().getValue("loanbilltype");
        if(loanbilltype != null){
            String[] billtypes = loanbilltype.toString().split(JOINSTR);
            for (String billtype : billtypes) {
                if("dailyloan".equals(billtype)){
                    String dailyloanval = (String)this.getModel().getValue("dailyloanval");
                    map.put(DeptLoanAnalysisTableMeta.BILLTYPE.DAILYLOAN, dailyloanval.split(JOINSTR));
                }
                if("triploan".equals(billtype)){
                    String triploanval = (String)this.getModel().getValue("triploanval");
                    map.put(DeptLoanAnalysisTableMeta.BILLTYPE.TRIPLOAN, triploanval.split(JOINSTR));
                }
                if("prepay".equals(billtype)){
                    String prepayval = (String)this.getModel().getValue("prepayval");
                    map.put(DeptLoanAnalysisTableMeta.BILLTYPE.PREPAYBILL, prepayval.split(JOINSTR));
                }
            }
        }
        return map;
    }

    /**
     * 打开借款单列表页面
     */
    private void paintList() {
        Container contrainer = this.getControl("loanlistfp");
        String formid = "er_m_loangrouplist";
        // The earlier panel with the same key is removed first, so repeated refreshes replace the
        // list instead of stacking panels.
        contrainer.deleteControls(new String[]{formid});
        FlexPanelAp flex = new FlexPanelAp();
        flex.setGrow(0);
        flex.setShrink(0);
        flex.setRadius("8px");
        flex.setKey(formid);
        List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(1);
        items.add(flex.createControl());
        contrainer.addControls(items);

        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.setFormId(formid);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        // The target key equals the panel key created above, so the list form opens inside that
        // fresh panel.
        showParameter.getOpenStyle().setTargetKey(formid);
        showParameter.setSendToClient(true);
        this.getView().showForm(showParameter);
    }

    /**
     * 绘制饼图
     */
    private void paintChart(Map<String, Object> result) {
        Chart chart = this.getControl(PIECHARTAP);
        chart.setShowTitle(true);
        BigDecimal notdayamt = (BigDecimal) result.get("notdayAmt");
        BigDecimal comingAmt = (BigDecimal) result.get("comingAmt");
        BigDecimal deadAmt = (BigDecimal) result.get("deadAmt");

        // The currency sign comes from the same currency field that filters the query, so the
        // labels match the queried amounts.
        String sign = this.getModel().getDataEntity().getDynamicObject("currency").getString("sign");
        // One unit is chosen from all three amounts, so every label is scaled the same way.
        Tuple<BigDecimal, String> unit = MBReportUtil.getUnit(new BigDecimal[]{notdayamt, comingAmt, deadAmt});
        //饼图配置
        String titleTemplate = "%1s%2s%3s";
        chart.setTitlePropValue("text",
                String.format(titleTemplate,
                        MBReportUtil.formatValue((BigDecimal) result.get("totalAmt"), unit, sign),
                        System.lineSeparator(),
                        ResManager.loadKDString("借出总额", "DeptLoanAnalysis_0","fi-er-formplugin")));
        chart.setTitlePropValue("left", "center");
        chart.setTitlePropValue("top", "center");
        chart.setShowTooltip(true);
        PieSeries pieSeries = chart.createPieSeries("");
        // An inner radius of 50% and an outer radius of 70% draw a ring, leaving the center free
        // for the title placed there above.
        pieSeries.setRadius("50%", "70%");

        // Each slice is sized by its raw amount, while its label shows the unit-scaled value.
        pieSeries.addData(String.format(titleTemplate, ResManager.loadKDString("未到期","DeptLoanAnalysis_1","fi-er-formplugin"), System.lineSeparator(), MBReportUtil.formatValue(notdayamt, unit, sign)), notdayamt);
        pieSeries.addData(String.format(titleTemplate, ResManager.loadKDString("即将到期","DeptLoanAnalysis_2","fi-er-formplugin"), System.lineSeparator(), MBReportUtil.formatValue(comingAmt, unit, sign)), comingAmt);
        pieSeries.addData(String.format(titleTemplate, ResManager.loadKDString("已到期","DeptLoanAnalysis_3","fi-er-formplugin"), System.lineSeparator(), MBReportUtil.formatValue(deadAmt, unit, sign)), deadAmt);

        chart.refresh();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control btn = (Control)evt.getSource();
        // Only the filter button opens the days-setting dialog; other clicks only reach the
        // superclass.
        if(LOANFILTERPAGE.equals(btn.getKey())){
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.setFormId(ER_M_DAYSSETTING);
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCloseCallBack(new CloseCallBack(this, ER_M_DAYSSETTING));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        // These three fields feed the query and the handlers; changes to any other property do not
        // refresh the board.
        if("comingdays".equals(name) || "org".equals(name) || "currency".equals(name)){
            refreshPage();
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if(ER_M_DAYSSETTING.equals(closedCallBackEvent.getActionId())){
            refreshPage();
        }
    }
}
