/*
 * Edits a mapping of invoice tax codes to expense items. It filters two lookup pickers by the
 * record's creating organisation, and it cleans the factor entry rows when the record is saved.
 * The department picker lists only that organisation's sub-organisations plus the organisation
 * itself. The expense-item picker lists only leaf items. On save, rows that repeat an earlier row
 * or have a blank mapped factor are deleted.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.servicehelper.OrgServiceHelper;

public class TaxCodeReflectItemFormPlugin extends AbstractFormPlugin implements BeforeF7SelectListener{
    private static final Log log = LogFactory.getLog(TaxCodeReflectItemFormPlugin.class);

    /**
     * The expenseitem field is null-checked because it may be absent from this form. bill_org is
     * used without a check.
     */
    @Override
    public void registerListener(EventObject e) {
        BasedataEdit orgEdit = this.getView().getControl("bill_org");
        orgEdit.addBeforeF7SelectListener(this);

        BasedataEdit expenseEdit = this.getView().getControl("expenseitem");
        if(expenseEdit != null){
            expenseEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * With no creating organisation set, the method returns early and the picker opens without
     * these filters. The bill_org filter adds the company id to its list of sub-organisations. The
     * expenseitem filter replaces the picker's filter parameter with a leaf-only condition.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String key = ((Control) event.getSource()).getKey();
        FormShowParameter fsp = event.getFormShowParameter();
        List<QFilter> listQF = Lists.newArrayList();

        DynamicObject createorg = this.getModel().getDataEntity(true).getDynamicObject("createorg");
        if(createorg == null){
            return;
        }
        Long companyId = (Long)createorg.getPkValue();


        switch (key) {
            case "bill_org":
                fsp.setCaption(ResManager.loadKDString("选择申请人部门", "TaxCodeReflectItemFormPlugin_0", "fi-er-formplugin", new Object[0]));

                List<Long> deptList = OrgServiceHelper.getAllSubOrgWithoutCompany(companyId);
                deptList.add(companyId);
                QFilter bdFilter = new QFilter("id", "in", deptList);
                fsp.setCustomParam("isIncludeAllSub",true);
                ListShowParameter lsp = (ListShowParameter)fsp;
                lsp.getListFilterParameter().setFilter(bdFilter);
                break;
            case "expenseitem":  // 只允许选择叶子节点
                fsp.setCaption(ResManager.loadKDString("选择费用项目", "TaxCodeReflectItemFormPlugin_1", "fi-er-formplugin", new Object[0]));
                listQF.add(QFilter.of("isleaf=?", new Object[]{Boolean.valueOf(true)}));
                ((ListShowParameter)fsp).setListFilterParameter(new ListFilterParameter(listQF, (String)null));
                break;
        }
    }

    /**
     * Each row's key is its invoice factor, mapped factor and mapping type joined as text. For
     * example, rows (A, x, 1), (A, x, 1) and (B, blank, 1) keep only the first: the second row
     * repeats its key, and the third has a blank mapped factor.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs event) {
        super.beforeDoOperation(event);
        // 保存时, 删除重复或映射因素为空的分录行
        if(event.getSource() instanceof Save){
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection invoiceOtherFactors = dataEntity.getDynamicObjectCollection("entryentity");
            List<String> goodsNameInfo = Lists.newArrayList();
            for (int i = 0; i < invoiceOtherFactors.size(); i++) {
                DynamicObject invoiceOtherFactor = invoiceOtherFactors.get(i);
                String info = invoiceOtherFactor.getString("invoicefactor") +
                              invoiceOtherFactor.getString("mapfactor") +
                              invoiceOtherFactor.getString("inv_mappingtype");
                if(goodsNameInfo.contains(info) || StringUtils.isBlank(invoiceOtherFactor.getString("mapfactor")) ){
                    getModel().deleteEntryRow("entryentity", i);
                    // After a deletion the later rows move up by one, so stepping the index back
                    // re-reads the row that moved into this slot.
                    i--;
                }else{
                    goodsNameInfo.add(info);
                }
            }
        }
    }
}
