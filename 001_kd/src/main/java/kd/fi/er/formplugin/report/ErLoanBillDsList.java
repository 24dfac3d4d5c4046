/*
 * List plugin over a loan-bill data set. Each row stores formid, the entity of the real bill, and
 * billno. When the parent is the er_report_mgl report, the close button also closes that parent.
 * Track-up and track-down need exactly one bill, look up its formid, load the BOTP link nodes and
 * show the related-bills view. The billno hyperlink opens the real bill. The returnedamount and
 * usedamount hyperlinks show down-linked bills narrowed to matching bill types. Bills in status A,
 * D or H are filtered out.
 */
package kd.fi.er.formplugin.report;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.utils.BotpDrawServiceUtil;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.ShowPageUtils;

import org.apache.commons.lang3.StringUtils;

public class ErLoanBillDsList extends AbstractListPlugin {
    private static final String BILLNO = "billno";
    private static final String FORMID = "formid";
    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("toolbar", "toolbarap", "tblclose");
    }

    /**
     * 表单工具条项按钮单击事件
     *
     * @param evt：表单工具条项按钮单击事件对象
     */
    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String operationKey = evt.getOperationKey();
        // 点击关闭操作的处理
        if (StringUtils.equals(operationKey, "close")) {
            IFormView view = getView();
            IFormView parentView = view.getParentView();
            // Only a parent of entity er_report_mgl is closed. The close is then sent to the
            // client through the parent view.
            if (parentView != null && StringUtils.equalsIgnoreCase(parentView.getEntityId(), "er_report_mgl")) {
                parentView.close();
                view.sendFormAction(view.getParentView());
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();

        ListView view = (ListView) getView();
        ListSelectedRowCollection selectedRows = view.getSelectedRows();
        if (StringUtils.equalsIgnoreCase("ErTrackup", operateKey) ||
                StringUtils.equalsIgnoreCase("Ertrackdown", operateKey)) {
            // 选择的数据
            Set<Object> selectRowsPkSet = selectedRows.stream()
                    .map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            // 不支持选择多条同时进行上查或者下查
            if (selectRowsPkSet.size() != 1) {
                // 抛出一个错误提示: 只能选择一行数据进行上查/下查。
                throw new KDBizException(ResManager.loadKDString("只能选择一行数据进行上查/下查。", "ErLoanBillDsList_0",
                        "fi-er-formplugin", new Object[0]));
            }
            // All selected rows share one key by the check above, so the first row stands for the
            // bill. This covers several entry rows of the same bill.
            ListSelectedRow selectedRow = selectedRows.get(0);
            Object selectedBillid = selectedRow.getPrimaryKeyValue();
            // 获取当前单据实体id
            String fiels = String.join(",", FORMID, BILLNO);
            // Reads the real entity id and bill number of the selected row from the list's own
            // form.
            DynamicObject ds = QueryServiceHelper.queryOne(view.getBillFormId(), fiels, new QFilter[] {new QFilter("id", "=", selectedBillid)});
            // 在后台查询之后，判空一下，防止取值为null的情况;
            if (ds == null){
                // 提示数据不存在
                throw new KDBizException(ResManager.loadKDString("数据已经不存在。", "ErLoanBillDsList_2",
                        "fi-er-formplugin", new Object[0]));
            }
            String entityID = ds.getString(FORMID);
            String type = null;
            List linkNodes = null;
            // Operation keys are compared case-insensitively. Track-up uses upstream links and
            // type "lookup", and track-down uses downstream links and type "lookdown".
            if (StringUtils.equalsIgnoreCase("ErTrackup", operateKey)) {
                // 上查
                linkNodes = new ArrayList<>(BFTrackerServiceHelper.loadBillLinkUpNodes(entityID,
                        new Long[]{(Long) selectedBillid}, false).values());
                type = "lookup";
            } else if (StringUtils.equalsIgnoreCase("Ertrackdown", operateKey)) {
                linkNodes = new ArrayList<>(BFTrackerServiceHelper.loadBillLinkDownNodes(entityID,
                        new Long[]{(Long) selectedBillid}, false).values());
                type = "lookdown";
            }

            // With no linked bills, a tip is shown and no related-bills view opens.
            if(showNotFoundData(linkNodes,view)){
                return;
            }

            // The node list is serialised to Base64 to pass it to the related-bills view.
            String jsonNodes = SerializationUtils.serializeToBase64(linkNodes);
            // 展示查看关联单据界面。
            BotpDrawServiceUtil.showRelateBills(entityID, selectedRow.getBillNo(), jsonNodes, type, view);

        }
    }
    /**
     * Returns true after showing the not-found tip for a null or empty list. A null argument
     * therefore always shows the tip.
     */
    private boolean showNotFoundData(List list,IFormView view) {
        if (list == null || list.size() == 0) {
            //  提示一下没有找到数据。
            view.showTipNotification(ResManager.loadKDString("没有找到关联的数据。", "ErLoanBillDsList_1",
                    "fi-er-formplugin", new Object[0]));
            return true;
        }
        return false;
    }
    /**
     * 单据超链接点击
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        ListView view = ((ListView) getView());
        // The row key is cast to long, so this list expects numeric bill ids.
        long pk = (long) view.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        DynamicObject ds = BusinessDataServiceHelper.loadSingleFromCache(view.getBillFormId(), new QFilter[]{new QFilter("id", "=",pk)});
        if(ds == null){
            return;
        }
        String entityId = ds.getString(FORMID);
        switch (fieldName){
            case BILLNO:
                // The default hyperlink handling is cancelled, so only the bill's own form opens.
                args.setCancel(true);
                ShowPageUtils.openLinkedForm(pk, entityId, view,
                        ShowType.MainNewTabPage, true);

                break;
            case  "returnedamount":
            case  "usedamount":
                args.setCancel(true);
                // Loads all downstream nodes of this bill. The next step keeps only the targets
                // that fit the clicked amount column.
                List<BFRowLinkDownNode> downNodes = new ArrayList<>(BFTrackerServiceHelper.loadBillLinkDownNodes(entityId,
                        new Long[]{pk}, true).values());
                if(downNodes.size() == 0){
                   break;
                }
                // Removes each target whose main table belongs to an entity rejected by
                // bizDownNodeCondi. Returned amounts then show only repayment bills, and used
                // amounts only reimbursement or loan bills.
                downNodes.forEach(e-> e.getTNodes().entrySet().removeIf(entry->{
                    return !bizDownNodeCondi(fieldName,EntityMetadataCache.loadTableDefine(entry.getKey().getMainTableId()).getEntityKey());
                }));

                // If any node is left with no targets, the tip is shown and nothing opens, even if
                // other nodes still have targets.
                if(downNodes.stream().anyMatch(e-> e.getTNodes().size() ==0) && showNotFoundData(null,view)){
                   break;
                }
                String jsonNodes = SerializationUtils.serializeToBase64(downNodes);
                String type = "lookdown";
                // 展示查看关联单据界面。
                BotpDrawServiceUtil.showRelateBills(entityId, ds.getString(BILLNO), jsonNodes, type, view);
                break;
            default:
                break;
        }
    }

    /**
     * Any field other than returnedamount or usedamount yields false, which would remove every
     * target.
     */
    protected boolean bizDownNodeCondi(String field,String entityId){
        switch (field){
            case  "returnedamount":
                return ErEntityTypeUtils.isRepaymentBill(entityId);
            case  "usedamount":
                return ErEntityTypeUtils.isDailyReimburseBill(entityId) ||
                        ErEntityTypeUtils.isDailyLoanBill(entityId)
                        || ErEntityTypeUtils.isPublicReimburseBill(entityId)
                        ||ErEntityTypeUtils.isTripReimburseBill(entityId);
            default:
                return false;
        }
    }




    @Override
    public void setFilter(SetFilterEvent e) {
        // 排除单据状态为A、D、H的单据
        List<String> excludeStatus = Arrays.asList("A", "D", "H");
        // Applied to every query of this list, on top of the user's own filters.
        e.getQFilters().add(new QFilter("billstatus", "not in", excludeStatus));
    }
}
