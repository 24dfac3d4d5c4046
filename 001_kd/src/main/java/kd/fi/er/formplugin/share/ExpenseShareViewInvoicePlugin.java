/*
 * Controls a view-invoice toolbar item on an expense-sharing bill and, on click, opens the
 * invoice-cloud invoice list filtered to the invoices of the bill's source documents.
 * afterBindData shows or hides the item from the cost company's invoice-cloud switch, but only
 * while the bill status is A or D. itemClick routes to showInvoiceList, which gathers serial
 * numbers through getAllSerialNos and checks for a tax registration number via getTaxRegNum. Only
 * then does it hand the numbers and the cost company id to ShowInvoiceCloudPageUtil. Each step
 * reads the cost company from the model field costcompany.
 */
package kd.fi.er.formplugin.share;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 查看发票plugin，跳转到发票云发票列表页面。
 */
public class ExpenseShareViewInvoicePlugin extends AbstractBillPlugIn {
    private static final Log logger = LogFactory.getLog(ExpenseShareViewInvoicePlugin.class);
    /**
     * 查看发票,按钮
     */
    private static final String BAR_VIEW_INVOICE = "viewinvoice";
    
    @Override
    public void afterBindData(EventObject e) {
        // 根据费用承担公司的发票云配置显示或隐藏查看发票按钮
        IDataModel model = this.getModel();
        DynamicObject costCompanyDO = (DynamicObject)model.getValue("costcompany");
        // Without a cost company there is no invoice-cloud config to consult, so the item's
        // visibility is left as the form defines it.
        if (costCompanyDO == null) {
            logger.info("当前单据费用承担公司为空");
            return;
        }
        // 仅在可编辑状态下控制按钮可见性
        String billStatus = (String)model.getValue("billstatus");
        // A blank status is treated as A, so a bill with no status yet counts as editable. For any
        // status other than A or D the empty branch runs and visibility is not touched.
        billStatus = StringUtils.defaultIfBlank(billStatus, "A");
        List<String> allowEditStatusList = Arrays.asList("A", "D");
        if (!allowEditStatusList.contains(billStatus)) {
        }else {
            IFormView view = this.getView();
            boolean invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long)costCompanyDO.getPkValue());
            if (invoiceIsEnabled) {
                view.setVisible(true, new String[] {BAR_VIEW_INVOICE});
            } else {
                view.setVisible(false, new String[] {BAR_VIEW_INVOICE});
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if (StringUtils.equals(itemKey, BAR_VIEW_INVOICE)) {
            this.showInvoiceList();
        }
    }

    /**
     * 显示发票列表
     */
    private void showInvoiceList() {
        // 获取发票序列号
        Set<String> serialNos = getAllSerialNos();
        // getAllSerialNos is protected, so an override may return null or blank entries. Both
        // cases end with the same tip and no page is opened.
        if (serialNos == null || serialNos.isEmpty()) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("单据没有关联发票", "ExpenseShareViewInvoicePlugin_0", "fi-er-formplugin", new Object[0]));
            logger.info("需要展示的发票序列号为空.");
            return;
        }
        //将发票序列号中的空删除
        serialNos.removeIf(serialNo -> StringUtils.isBlank(serialNo));
        if (serialNos.isEmpty()) {
            this.getView()
                .showTipNotification(ResManager.loadKDString("单据没有关联发票", "ExpenseShareViewInvoicePlugin_0", "fi-er-formplugin", new Object[0]));
            logger.info("需要展示的发票序列号为空.");
            return;
        }

        // 判断是否已经开启配置
        String taxRegNum = this.getTaxRegNum();
        // A blank number ends here with a prompt to maintain the organisation's invoice-cloud
        // config. This includes the empty string getTaxRegNum returns when no cost company is set.
        if (StringUtils.isBlank(taxRegNum)) {
            this.getView().showTipNotification(
                ResManager.loadKDString("请先维护组织的发票云配置", "ExpenseShareViewInvoicePlugin_1", "fi-er-formplugin", new Object[0]));
            return;
        }
        // 跳转通用发票列表，展示已拉取的发票。通过序列号筛选发票
        ShowInvoiceCloudPageUtil.viewInvoiceLst_pc(this, this.getModel(), serialNos, this.getCostCompanyId());
    }

    /**
     * 获取分摊单据关联源单的所有发票序列号
     * 
     * @return 所有发票序列号集合
     */
    protected Set<String> getAllSerialNos() {
        // 获取单据
        DynamicObject bill = this.getModel().getDataEntity(true);
        // 分摊待关联分页分录
        DynamicObjectCollection waitEntrys = bill.getDynamicObjectCollection("expenseentryentity_wait");
        // Source bill ids are grouped by source bill type because each load call takes one entity
        // type. A set per type means entries pointing at the same source bill load it once.
        // Example: waiting entries for bill 1001, 1001 and 1002, all of type T, give {T: {1001,
        // 1002}}.
        Map<String, Set<String>> sourceBillMap = new HashMap<>();
        waitEntrys.stream().forEach(v -> {
            String srcBillType = v.getString("srcbilltype");
            Set<String> sourceBills = sourceBillMap.get(srcBillType);
            if (sourceBills == null) {
                sourceBills = new HashSet<>();
                sourceBillMap.put(srcBillType, sourceBills);
            }
            sourceBills.add(v.getString("sourcebillid"));
        });

        // 根据bill_type获取bill_id对应的DynamicObject
        List<DynamicObject> allSourceBills = new ArrayList<>();
        sourceBillMap.forEach((k, v) -> {
            // Each group is loaded in one call with the metadata of its bill type, and all loaded
            // bills go into one list regardless of type.
            DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType(k);
            DynamicObject[] sourceBills = BusinessDataServiceHelper.load(v.toArray(), dataEntityType);
            allSourceBills.addAll(Arrays.asList(sourceBills));
        });

        // 获取发票信息
        Set<String> serialNos = Sets.newHashSet();
        allSourceBills.forEach(dataEntity -> {
            // 发票号
            DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
            serialNos.addAll(invoiceHeadEntryDOs.stream().map(invoiceHead -> invoiceHead.getString("serialno")).collect(Collectors.toSet()));

            // 老的没有发票合并分录
            DynamicObjectCollection invoiceMergeEntryDOs = new DynamicObjectCollection();
            // For a bill type without an invoicemerge entry, the empty collection created above is
            // kept, so only its invoiceentry serial numbers count.
            boolean hasInvoiceMergeEntry = dataEntity.getDataEntityType().getProperties().containsKey("invoicemerge");
            if (hasInvoiceMergeEntry) {
                // 发票号合并分录
                invoiceMergeEntryDOs = dataEntity.getDynamicObjectCollection("invoicemerge");
            }
            Set<String> serialNosFromOldTable = invoiceMergeEntryDOs.stream().map(invoiceMergeDO -> invoiceMergeDO.getString("serialno_merge")).collect(Collectors.toSet());
            serialNos.addAll(serialNosFromOldTable);
        });
        // Blank and null serial numbers are dropped, so the returned set is never null but may be
        // empty. Duplicates across bills and across both entries collapse in the set.
        Set<String> serialNoWithoutEmpty = serialNos.stream().filter(serial -> StringUtils.isNotBlank(serial)).collect(Collectors.toSet());
        return serialNoWithoutEmpty;
    }

    /**
     * 获取组织税务登记号
     * 
     * @return 税务登记号，费用承担公司为空时返回空字符串
     */
    private String getTaxRegNum() {
        // 获取费用承担公司
        DynamicObject costCompanyDO = (DynamicObject)this.getModel().getValue("costcompany");
        // The empty string returned here is read by showInvoiceList's isBlank check as no
        // configuration.
        if (costCompanyDO == null) {
            logger.info("当前单据费用承担公司为空");
            return "";
        }
        // 获取费用承担公司发票云配置
        String taxRegNum = KingdeeInvoiceCloudConfig.getTaxRegNum((Long)costCompanyDO.getPkValue());
        return taxRegNum;
    }

    /* 获取费用承担公司 */
    private Long getCostCompanyId() {
        // ErCommonUtils.getPk turns the costcompany value into its id, which the invoice page
        // receives along with the serial numbers.
        return ErCommonUtils.getPk(this.getModel().getValue("costcompany"));
    }

}
