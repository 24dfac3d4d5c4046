/*
 * A mobile picker lists rows that the parent form can pull in: project-budget apply-bill expense
 * entries when the sourceFormid param is "projectBill", or contract rows when it is
 * "contractBill". initialize reads the custom params that the opener supplies and sets a filter on
 * the shared "billlistap" list. That filter hides rows the parent already holds. The search box
 * swaps a "like" filter on the bill-number field in and out of that same list. On confirm,
 * checkUnit requires every selected row to share one dealing unit and writes that unit into the
 * parent. Only then are the rows returned to the parent and the form closed.
 */
package kd.fi.er.formplugin.publicbiz.botp.up;

import com.alibaba.fastjson.JSONArray;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.pub.PublicUpBillUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

public class UpDrawProjOrContMobPlugin extends AbstractMobFormPlugin
        implements MobileSearchTextChangeListener, RowClickEventListener {
    /**
     * Key of the BillList control that every method here reads: filters, search terms and
     * selections all go through it.
     */
    private static final String entry = "billlistap";

    @Override
    public void initialize() {
        super.initialize();
        // The cast assumes the form was opened as a mobile form. The custom params carry the ids
        // and flags set by the opener.
        MobileFormShowParameter billShowParameter = (MobileFormShowParameter) getView().getFormShowParameter();
        QFilter selectedEntryQfilter = null;
        Map<String, Object> customParams = billShowParameter.getCustomParams();
        Long costCompany = ErCommonUtils.getPk(customParams.get("costCompany"));
        Long company = ErCommonUtils.getPk(customParams.get("company"));
        // This is computed for both branches but only the contract branch uses it.
        QFilter contractCompanyFilter = PublicUpBillUtil.getContractCostCompanyFilter(costCompany, company);
        // The sourceFormid param picks the filter; with any other value the list keeps no custom
        // filter.
        if("projectBill".equals(customParams.get("sourceFormid"))) {
            // 判获取选中行
            JSONArray entrySourceIds1 = (JSONArray) customParams.get("entrySourceIds");
            // Entry ids the parent already holds are excluded, so the same expense entry cannot be
            // pulled twice.
            selectedEntryQfilter = new QFilter("expenseentryentity.id", "not in", entrySourceIds1);
            Long applierId = ErCommonUtils.getPk(customParams.get("applierId"));
            String formId = (String) customParams.get("formId");
            Long billpayerid = ErCommonUtils.getPk(customParams.get("billpayerid"));
            selectedEntryQfilter.and(new QFilter("expenseentryentity.entrywltype", "=", customParams.get("billpayertype")));
            // Only entries whose remaining original-currency balance is above zero stay listed; an
            // entry at 0 is hidden.
            selectedEntryQfilter.and(new QFilter("expenseentryentity.orgiexpebalanceamount", ">", 0));
            IFormView parentView = getView().getParentView();
            // Detail type and reimburse type are passed as empty strings here. Supplier filtering
            // follows the parent's company setting through isFilterSup.
            QFilter qFilter = PublicUpBillUtil.getPublicUpBill(formId, billpayerid, applierId, company, costCompany, "", "", isFilterSup(parentView));
            // getPublicUpBill may return null; in that case no condition is added.
            Optional.ofNullable(qFilter).ifPresent(selectedEntryQfilter::and);
            selectedEntryQfilter.and(new QFilter("detailtype","=","biztype_applybill"));
            BillList billList = (BillList)this.getControl(entry);
            billList.setFilter(selectedEntryQfilter);
        } else if("contractBill".equals(customParams.get("sourceFormid"))) {
            // 判获取选中行
            JSONArray entrySourceIds = (JSONArray) customParams.get("entrySourceIds");
            // Contract rows are excluded by header id rather than by entry id.
            selectedEntryQfilter = new QFilter("id", "not in", entrySourceIds);
            Object applierId = customParams.get("applierid");
            if(applierId!=null){
                // The applierid param is matched against the supplier number, and only when it was
                // passed.
                selectedEntryQfilter.and("supplier.number","=",applierId);
            }
            Optional.ofNullable(contractCompanyFilter).ifPresent(selectedEntryQfilter::and);
            BillList billList = (BillList)this.getControl(entry);
            billList.setFilter(selectedEntryQfilter);
        }


    }

    /**
     * Any exception, such as a missing parent view or model, yields false, which turns supplier
     * filtering off instead of aborting the form.
     */
    private boolean isFilterSup(IFormView parentView) {
        try{
            Long company = ErCommonUtils.getPk(parentView.getModel().getValue("company"));
            return SystemParamterUtil.getIsPublicUpFilterBySupplier(company);
        }catch (Exception e){
            return false;
        }
    }


    private QFilter getProjectOwer(Long applierId) {
        return new QFilter("projectower.FBASEDATAID_id", "in", applierId)
                .or("applier.id", "=", applierId);
    }



    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Container list = (Container)this.getControl("cardflexpanelap8");
        this.addClickListeners(new String[]{"cancel", "confrim"});
        MobileSearch mobileSearch = (MobileSearch)this.getView().getControl("mobilesearchap");
        mobileSearch.addMobileSearchTextChangeListener(this);
        this.addClickListeners(new String[]{"btn_reimburse", "cardflexpanelap8", "billlistap"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control menuItem = (Control) evt.getSource();
        String key = menuItem.getKey();
        switch (key) {
            case "confrim":
                BillList list = (BillList)this.getControl(entry);
                ListSelectedRowCollection selectedRows = list.getSelectedRows();
                IFormView pView = this.getView().getParentView();
                // checkUnit may write the dealing unit into the parent before the rows are sent
                // back.
                boolean check = checkUnit(evt, selectedRows);
                if (check) {
                    // The data is handed to the parent first, sendFormAction then pushes the
                    // parent's pending changes to the client, and only then does this form close.
                    this.getView().returnDataToParent(selectedRows);
                    this.getView().sendFormAction(pView);
                    this.getView().close();
                }
                break;
            case "cancel":
                this.getView().close();
                break;
            case "cardflexpanelap8":
                Control source1 = (Control)evt.getSource();
                BillList control = (BillList)this.getControl(entry);
        }

    }

    /**
     * Returns false when the list has no bound entity or the selected rows differ in dealing unit.
     * An empty selection returns true, so confirming with nothing selected still returns an empty
     * collection and closes.
     */
    private boolean checkUnit(EventObject evt, ListSelectedRowCollection selectedRows) {
        IFormView view = this.getView();
        MobileFormShowParameter billShowParameter = (MobileFormShowParameter) getView().getFormShowParameter();
        Map<String, Object> customParams = billShowParameter.getCustomParams();
        String sourceFormId = (String) customParams.get("sourceFormid");
        String bindEntityId = ((BillList)this.getControl(entry)).getEntityId();
        if(bindEntityId==null){
            return false;
        }  if (selectedRows == null || selectedRows.isEmpty()) {
            return true;
        }
        String selectFieIds = "";
        // This always-true filter is kept only when sourceFormid matches neither branch.
        QFilter entryQfilter = new QFilter("1", "=", 1);
        if (StringUtils.equals("projectBill", sourceFormId)) {
            selectFieIds = "expenseentryentity.entrywlunit";
            // Project rows are keyed by entry primary key and contract rows by header primary key,
            // matching the filters built in initialize.
            Long[] entityIds = selectedRows.stream().
                    map(row -> row.getEntryPrimaryKeyValue()).
                    distinct().
                    toArray(Long[]::new);
            entryQfilter = new QFilter("expenseentryentity.id", "in",entityIds);
        } else if (StringUtils.equals("contractBill", sourceFormId)) {
            selectFieIds = "supplier";
            Long[] entityIds = selectedRows.stream().
                    map(row -> row.getPrimaryKeyValue()).
                    distinct().
                    toArray(Long[]::new);
            entryQfilter = new QFilter("id", "in", entityIds);
        }
        DynamicObjectCollection wlunits = QueryServiceHelper.query(bindEntityId, selectFieIds, new QFilter[]{entryQfilter});
        // 所选行的往来单位必须唯一
        boolean isSame = wlunits.stream()
                .map(row -> row.get(0))
                .distinct()
                .count()==1;
        if (!isSame) {
            view.showTipNotification(ResManager.loadKDString("往来单位不一致，请重新选择。", "UpDrawProjectList_1", "fi-er-formplugin", new Object[0]));
            return false;
        } else if(wlunits.size()>0){
            if (StringUtils.equals("contractBill", sourceFormId)) {
                // For contracts, the parent's payer type is set to supplier before the dealing
                // unit is written.
                view.getParentView().getModel().setValue("billpayertype", "bd_supplier");
            }
            // The cast assumes the first queried field comes back as a Long id.
            ErCommonUtils.setDealUnit(view.getParentView(), (Long) wlunits.get(0).get(0));
        }
        return true;
    }

    /**
     * The search field depends on the list's bound entity: billno for er_applyprojectbill and
     * contract.billno for pmbs_contractpayitem.
     */
    public void click(MobileSearchTextChangeEvent mobileSearchTextChangeEvent) {
        String serch = mobileSearchTextChangeEvent.getText();
        BillList billList = (BillList)this.getControl(entry);
        String searchFile = null;
        if ("er_applyprojectbill".equals(billList.getEntityId())){
            searchFile = "billno";
        }else if ("pmbs_contractpayitem".equals(billList.getEntityId())){
            searchFile = "contract.billno";
        }
        final String likeField = searchFile;
        // Only filters matching both the property and the "like" operator are removed, so the
        // not-in and company filters set in initialize stay in place.
        billList.getQueryFilterParameter().getQFilters().removeIf(f -> Objects.equals(likeField, f.getProperty()) && "like".equals(f.getCP()));
        // A blank term only refreshes after the removal, which brings back the list without any
        // search filter.
        if (StringUtils.isBlank(serch)) {
            billList.refreshData();
        } else {
            // Each non-blank search adds a "like" filter for the current term. Earlier search
            // terms are removed first.
            billList.getQueryFilterParameter().getQFilters().add(new QFilter(searchFile, "like", serch));
            billList.refreshData();
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        Object source = evt.getSource();
        // Only clicks from the control keyed "entryentity" open the detail form; other row clicks
        // are ignored.
        boolean isEntryEntity = source instanceof Control && Objects.equals(((Control)source).getKey(), "entryentity");
        if (isEntryEntity) {
            FormShowParameter mobileFormShowParameter = new MobileFormShowParameter();
            mobileFormShowParameter.getOpenStyle().setShowType(ShowType.Floating);
            mobileFormShowParameter.setFormId("er_mytripstddetail_mb");
            // The trip area id and name come from this form's model and become the floating form's
            // param and caption.
            mobileFormShowParameter.setCustomParam("tripareaid", this.getModel().getValue("fld_tripareaid"));
            mobileFormShowParameter.setCaption((String)this.getModel().getValue("fld_tripareaname"));
            this.getView().showForm(mobileFormShowParameter);
        }
    }
}
