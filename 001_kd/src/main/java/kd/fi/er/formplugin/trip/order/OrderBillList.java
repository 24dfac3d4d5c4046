/*
 * List plugin for order bills that hides orders whose total amount is still the initial value and
 * turns two hyperlink columns into navigation. Clicking "oabillnum" opens the linked trip request
 * bill, or for vehicle orders that are not of the travel type the daily vehicle request, in edit
 * mode. Clicking "reimbursenum" opens the linked trip reimbursement bill in view mode. Each click
 * reads the current row's key, maps the list's bill form ID to an order entity through the
 * subclass's getEntity, and reads the linked bill number through ErDaoFactory.
 */
package kd.fi.er.formplugin.trip.order;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.trip.supplier.ctrip.invoke.convert.ConvertUtil;
import kd.fi.er.common.CarTypeEnum;
import kd.fi.er.formplugin.daily.ShowCompanyListPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 预定单列表
 *
 */
public abstract class OrderBillList extends ShowCompanyListPlugin {

    /**
     * Subclasses map the list's bill form ID to the order entity whose DAO holds the clicked row.
     */
    public abstract String getEntity(String billFormId);

    @Override
    public void setFilter(SetFilterEvent e) {
        // Rows whose totalamount still equals ConvertUtil.getOrderAmountInit() are left out of the
        // list.
        e.getQFilters().add(new QFilter("totalamount", QCP.noteq, ConvertUtil.getOrderAmountInit()));
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
    }

    /**
     * Both link fields are handled by independent checks; for any other field the default
     * hyperlink action is left to run.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        HyperLinkClickEvent hyperLinkClickEvent = args.getHyperLinkClickEvent();

        if ("oabillnum".equals(hyperLinkClickEvent.getFieldName())) {
            // The default action is cancelled first, so every early return below leaves the click
            // doing nothing.
            args.setCancel(true);
            IListView view = (IListView) getView();
            ListSelectedRow currenctRow = view.getCurrentSelectedRowInfo();
            Object pk = currenctRow.getPrimaryKeyValue();
            if (pk == null) {
                return;
            }

            ListShowParameter formShowParameter = (ListShowParameter) view.getFormShowParameter();
            String entity = formShowParameter.getBillFormId();
            entity = getEntity(entity);
            String selectFields = "oabillnum";
            // Vehicle orders also need vehicletype to choose which request form to open.
            if ("er_vehiclebill".equals(entity)) {
                selectFields += ",vehicletype";
            }
            IErDao dao = ErDaoFactory.getInstance(entity);
            DynamicObject order = dao.queryOne(selectFields, pk);
            if (order == null) {
                args.setCancel(true);
                return;
            }
            String reqBillNo = order.getString("oabillnum");
            if (StringUtils.isBlank(reqBillNo)) {
                args.setCancel(true);
                return;
            }

            String openFormId = "er_tripreqbill";
            String openFormName = ResManager.loadKDString("出差申请单", "OrderBillList_0",
                    "fi-er-formplugin");
            // A vehicle order opens the daily vehicle request unless its vehicletype equals the
            // TRAVEL code; every other order, and TRAVEL vehicle orders, open the trip request.
            if ("er_vehiclebill".equals(entity) && !CarTypeEnum.TRAVEL.getCode().equals(order.getString("vehicletype"))) {
                openFormId = "er_dailyvehiclebill";
                openFormName = ResManager.loadKDString("用车申请单", "OrderBillList_1",
                        "fi-er-formplugin");
            }

            // The request is found by its bill number in the target form's DAO; if no bill
            // matches, nothing opens.
            QFilter qFilter = new QFilter("billno", "=", reqBillNo);
            QFilter[] qFilters = {qFilter};

            dao = ErDaoFactory.getInstance(openFormId);
            DynamicObject sourceObject = dao.queryOne("id", qFilters);
            if (sourceObject != null) {
                String id = sourceObject.getString("id");
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId(openFormId);
                // Opens in a new main tab under the current view's parent form, in edit status.
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setParentFormId(getView().getFormShowParameter().getParentFormId());
                parameter.setCaption(openFormName);
                parameter.setStatus(OperationStatus.EDIT);
                parameter.setPkId(id);
                this.getView().showForm(parameter);
            }

        }

        // Reimbursement link: same row and entity lookup, then the reimbursement bill is found by
        // its number in "er_tripreimbursebill".
        if ("reimbursenum".equals(hyperLinkClickEvent.getFieldName())) {
            args.setCancel(true);
            IListView view = (IListView) getView();
            ListSelectedRow currenctRow = view.getCurrentSelectedRowInfo();
            Object pk = currenctRow.getPrimaryKeyValue();
            if (pk == null) {
                return;
            }

            ListShowParameter formShowParameter = (ListShowParameter) view.getFormShowParameter();
            String entity = formShowParameter.getBillFormId();
            entity = getEntity(entity);
            String selectFields = "reimbursenum";
            IErDao dao = ErDaoFactory.getInstance(entity);
            DynamicObject order = dao.queryOne(selectFields, pk);

            if (order == null) {
                args.setCancel(true);
                return;
            }
            String billNo = order.getString("reimbursenum");
            if (StringUtils.isBlank(billNo)) {
                args.setCancel(true);
                return;
            }
            // Only id and billkind are read, enough to choose the form and set the primary key.
            DynamicObject reimbursebill = QueryServiceHelper.queryOne("er_tripreimbursebill", "id,billkind",
                    new QFilter[]{new QFilter("billno", QCP.equals, billNo)});
            if (null != reimbursebill) {
                BillShowParameter parameter = new BillShowParameter();
                int billkind = reimbursebill.getInt("billkind");
                // billkind 1 opens the grid-style reimbursement form; any other value opens the
                // standard form.
                if (billkind == 1) {
                    parameter.setFormId("er_tripreimbill_grid");
                } else {
                    parameter.setFormId("er_tripreimbursebill");

                }
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setParentFormId(getView().getFormShowParameter().getParentFormId());
                parameter.setPkId(reimbursebill.getLong("id"));
                // Unlike the request link, the reimbursement bill opens read-only.
                parameter.setStatus(OperationStatus.VIEW);
                this.getView().showForm(parameter);
            }
        }

    }

}
