/*
 * Restricts a pick list opened from a parent contract form to bills the contract can still draw
 * from, then filters each loaded page again. setFilter reads the parent form's model and combines
 * two parts: it excludes bills that are already picked, and it adds business conditions on status,
 * party, party type, currency, company, applier and detail type. beforeCreateListDataProvider then
 * drops bills that already have prepay, public reimbursement or daily loan bills in progress
 * downstream. On a click that is not cancelled, beforeClick copies the unit id cached in the
 * parent page into the parent's party fields. setFilter adds no filter when the list has no parent
 * view.
 */
package kd.fi.er.formplugin.publicbiz.botp.up;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.pub.PublicUpBillUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.model.EntityInfo;

public class UpDrawProjectToContract extends UpDrawProjectList {
    /**
     * 设置列表的过滤条件
     */
    @Override
    public void setFilter(SetFilterEvent e) {
        // Every condition comes from the calling form, so without a parent view the list keeps its
        // default filter.
        IFormView parentView = this.getView().getParentView();
        if(parentView == null){
            return;
        }
        IDataModel parentModel = parentView.getModel();
        QFilter selectQFilter = getSelectedFilter(parentModel);
        QFilter businessFilter = getBusinessFilter(parentModel);
        // The result of and is not reassigned, so the business conditions are joined onto
        // selectQFilter itself, and the single custom filter added below carries both parts.
        selectQFilter.and(businessFilter);
        // Passing null removes any special data-permission filter, so the rows shown depend on the
        // custom filter added next.
        e.setSpecialDataPermQFilter(null);
        e.addCustomQFilter(selectQFilter);
    }
    /**
     * 获取基本筛选条件
     * 已审核、往来单位、往来类型、币别、申请人与公司、可关联合同金额、单据类型
     */

    private QFilter getBusinessFilter(IDataModel parentModel) {
        Long company = ErCommonUtils.getPk(parentModel.getValue("company")); //所属公司

        // Only bills whose expense entries have a contract-linkable amount above zero and whose
        // billstatus is E pass this base condition.
        QFilter qFilter = new QFilter("expenseentryentity.oriexpcancontractamount",">", BigDecimal.ZERO) //可关联合同金额大于0
                            .and("billstatus","=","E");
        //往来单位过滤
        QFilter unitFilter = this.getSuplierFilter(parentModel);
        qFilter.and(unitFilter);

        // 往来类型过滤
        String partType = (String)parentModel.getValue("partbtype");
        // With no party type on the parent form, entries of every type are allowed.
        if (partType != null) {
            qFilter.and("expenseentryentity.entrywltype", "=", partType);
        }
        //参数er010为1时，按合同币别过滤
        String writeType = (String)ErCommonUtils.getEMParameter(ErCommonUtils.getPk(company), "er010");
        if (writeType.equals("1")) {
            Long currency = ErCommonUtils.getPk(parentModel.getValue("contractcurrency")); //合同币别
            QFilter currencyQFilter = new QFilter("expenseentryentity.entrycurrency", "=", currency);
            qFilter.and(currencyQFilter);
        }
        Long costCompany = ErCommonUtils.getPk(parentModel.getValue("costcompany")); //费用公司
        Long applierId = ErCommonUtils.getPk(parentModel.getValue("applier"));//申请人

        String sourceCostCompanyName = "expenseentryentity.entrycostcompany";

        // The shared helper builds the applier, company and cost-company condition against the
        // entries' cost company field; a null result adds nothing.
        QFilter q = PublicUpBillUtil.getPublicUpBillQfilter(applierId,company,costCompany,sourceCostCompanyName);
        if(q != null && qFilter!= null){qFilter.and(q);}

        //单据类型必须为申请单
        qFilter.and("detailtype","=","biztype_applybill");
        return qFilter;
    }

    /**
     * 按乙方往来单位过滤，未指定往来单位的分录同样保留
     */
    private QFilter getSuplierFilter(IDataModel model){
        DynamicObject partB = (DynamicObject)model.getValue("partb");
        // The condition 1 = 1 matches every row, so without a party B the supplier condition does
        // not narrow the list.
        QFilter unitQF = new QFilter("1","=",1);
        if (partB != null){
            Object wlunit = partB.getPkValue();
            unitQF = new QFilter("expenseentryentity.entrywlunit", "=", wlunit);
            // Entries with unit 0 are kept as well. For example, a party B with id 42 keeps
            // entries whose unit is 42 or 0.
            unitQF.or(new QFilter("expenseentryentity.entrywlunit","=",0));
        }
        return unitQF;
    }

    /**
     * 排除已经选入的来源单据
     */
    private QFilter getSelectedFilter(IDataModel parentModel) {
        DynamicObjectCollection expCollection = parentModel.getDataEntity(true).getDynamicObjectCollection("projectentryentity");
        Long[] entrySourceIds = null;
        String finalEntrySourceId = "sourcebillid";
        if (expCollection != null){
            // distinct drops repeats when several rows point to the same source bill. For example,
            // rows with source ids 7, 7 and 9 give {7, 9}.
            entrySourceIds = expCollection.stream().map(row -> row.getLong(finalEntrySourceId)).distinct()
                    .toArray(Long[]::new);
        }
        return new QFilter("id","not in",entrySourceIds);
    }

    /**
     * 过滤掉已有在途下游单据的单据
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // The provider is replaced so that filtering runs after each page is read. Because rows
        // are removed after paging, a page can return fewer rows than limit.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection collection = super.getData(start, limit);
                // Only the ids of the bills on this page are collected, and the three lookups
                // below check just these.
                Long[] billsId = collection.stream().map(b -> (Long) b.getPkValue()).toArray(Long[]::new);
                List<Long> ids = new ArrayList<>();
                EntityInfo prepayInfo = new EntityInfo.Builder()
                        .entityName("er_prepaybill")
                        .entryName("expenseentryentity")
                        .sourceName("wbsrcbillid")
                        .build();
                ids.addAll(PublicUpBillUtil.getProjectHasOnWayBills(billsId,prepayInfo));
                EntityInfo reimburseInfo = new EntityInfo.Builder()
                        .entityName("er_publicreimbursebill")
                        .entryName("expenseentryentity")
                        .sourceName("wbsrcbillid")
                        .build();
                ids.addAll(PublicUpBillUtil.getProjectHasOnWayBills(billsId,reimburseInfo));
                // The daily loan bill links back through sourcebillid, while the prepay and
                // reimbursement bills use wbsrcbillid.
                EntityInfo loanInfo = new EntityInfo.Builder()
                        .entityName("er_dailyloanbill")
                        .entryName("expenseentryentity")
                        .sourceName("sourcebillid")
                        .build();
                ids.addAll(PublicUpBillUtil.getProjectHasOnWayBills(billsId, loanInfo));
                // A bill is dropped if any of the three lookups returned its id.
                collection.removeIf(bill -> ids.contains((Long) bill.get("id")));
                return collection;
            }
        });

    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // The parent's party fields change only when the inherited handler did not cancel the
        // click.
        if (!evt.isCancel()){
            IListView view = (IListView)this.getView();
            IFormView pView = view.getParentView();
            //将页面缓存中的表头往来单位带入签约方
            String unitId = pView.getPageCache().get("headUnit");
            // With no cached head unit, the parent's party fields are left unchanged.
            if(unitId == null){
                return;
            }
            // partbtype takes the value of partytype at row index 1, and contractparty at row
            // index 1 gets the cached unit id parsed as a Long.
            pView.getModel().setValue("partbtype", pView.getModel().getValue("partytype",1));
            pView.getModel().setValue("contractparty",Long.valueOf(unitId),1);
        }
    }
}
