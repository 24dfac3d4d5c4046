/*
 * Applies a downstream change bill back onto its source contract bills once the write-back engine
 * has saved them. afterCommitAmount records the target form name and bill id from the first
 * committed target row. afterSaveSourceBill reloads the target and checks on the reloaded bill
 * that it is a change bill. For each source it then appends the target's manual expense entries,
 * replaces the project owners and increments the change count, and it saves all sources together
 * at the end. New entries take their amounts from the entry's expense amounts, and the summed
 * amounts raise the source's loan, balance, change, unpaid, apply, original and invoice totals.
 */
package kd.fi.er.formplugin.publicbiz.botp.wb;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.invoicecloud.ItemFrom;

import org.apache.commons.lang3.StringUtils;

/**
 * 变更单回写来源合同单：新增的手工分录及金额、项目负责人和变更次数
 */
public class ContractBillWriteBackPlugin extends AbstractWriteBackPlugIn {

    /**
     * These fields are shared between the two callbacks and kept from the first target row;
     * afterSaveSourceBill does nothing while either one is null.
     */
    private Object tarbillid;
    private String tarformid;

    @Override
    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
        super.afterCommitAmount(e);
        if (e.getTargetEntity() != null && e.getTargetActiveRow() != null) {
            if (tarformid == null) {
                // The form name comes from the plugin's target sub main type rather than from the
                // event's entry.
                tarformid = this.getTargetSubMainType().getName();
            }
            if (tarbillid == null) {
                // A row without a parent is treated as the bill itself and its own id is used;
                // otherwise the parent bill's id is used.
                if (e.getTargetActiveRow().getParent() == null) {
                    tarbillid = e.getTargetActiveRow().getPkValue();
                } else {
                    tarbillid = ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
                }
            }
        }
    }

    @Override
    public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
        super.afterSaveSourceBill(e);
        if (tarformid == null || tarbillid == null) {
            return;
        }
        //加载下游单据
        final DynamicObject tarObj = BusinessDataServiceHelper.loadSingle(this.tarbillid, this.tarformid);
        if (tarObj.getDynamicObjectType().getProperty("detailtype") == null) {
            return;
        }
        //只处理下游为变更单的情况
        if (!"biztype_changebill".equals(tarObj.getString("detailtype"))) {
            return;
        }
        final Object[] srcObjIds = Arrays.stream(e.getSrcDataEntities()).map(DataEntityBase::getPkValue).toArray();
        // The source ids are loaded with the target's entity type, and these loaded objects are
        // what get changed and saved.
        final List<DynamicObject> srcObjs = Arrays.asList(BusinessDataServiceHelper.load(srcObjIds,
                (IDataEntityType) tarObj.getDataEntityType()));
        for (DynamicObject srcObj : srcObjs) {
            // The manual entries are filtered afresh for each source, so every source receives
            // every manual entry of the target.
            final List<DynamicObject> newEntrys = tarObj.getDynamicObjectCollection("expenseentryentity").stream().filter(t -> StringUtils.equals(t.getString("itemfrom"), ItemFrom.Manual.getValue())).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(newEntrys)) {
                this.writeBackChangeBillNewEntrys(srcObj, newEntrys);
            }
            //同步项目负责人
            final DynamicObjectCollection projectowers = tarObj.getDynamicObjectCollection("projectower");
            final List<DynamicObject> addprojectowers = new ArrayList<>(5);
            for (DynamicObject projectower : projectowers) {
                final DynamicObjectType dynamicObjectType = (DynamicObjectType) projectower.getDataEntityType();
                final DynamicObject d = new DynamicObject(dynamicObjectType);
                d.set("fbasedataid", projectower.get("fbasedataid"));
                d.set("fbasedataid_id", projectower.get("fbasedataid_id"));
                addprojectowers.add(d);
            }
            // The target's owners replace the source's list, so an empty owner list on the target
            // empties the source's list.
            srcObj.set("projectower", addprojectowers);
            final int changetimes = srcObj.getInt("changetimes");
            // Each write-back raises the count by one. For example, 2 becomes 3.
            srcObj.set("changetimes", changetimes + 1);
        }
        SaveServiceHelper.save(srcObjs.toArray(new DynamicObject[0]));
    }

    /**
     * Copies each manual entry into a new source row, fills its loan, balance, change and
     * accumulated amounts from the entry's expense amounts, and sums three change totals that are
     * then added to the source's header amounts.
     */
    private void writeBackChangeBillNewEntrys(DynamicObject srcObj, List<DynamicObject> newEntrys) {
        List<DynamicObject> addEntrys = new ArrayList<>(5);
        BigDecimal changeAmount = BigDecimal.ZERO;
        BigDecimal changeOriAmount = BigDecimal.ZERO;
        BigDecimal changeorientryamount = BigDecimal.ZERO;

        // These fields are skipped by the property loop. The amounts and taxrate are set from the
        // entry below, while entrycontractamount and entrychangeableamount keep the new row's
        // defaults.
        List<String> notCopyPropNames = new ArrayList<>(5);
        notCopyPropNames.add("id");
        notCopyPropNames.add("expenseamount");
        notCopyPropNames.add("currexpenseamount");
        notCopyPropNames.add("entrycontractamount");
        notCopyPropNames.add("entrychangeableamount");
        notCopyPropNames.add("taxrate");
        notCopyPropNames.add("taxamount");
        notCopyPropNames.add("orientryamount");
        for (final DynamicObject newEntry : newEntrys) {
            final EntryType dataEntityType = (EntryType) newEntry.getDataEntityType();
            final DynamicObject d = new DynamicObject(dataEntityType);
            for (final IDataEntityProperty property : dataEntityType.getProperties()) {
                if (notCopyPropNames.contains(property.getName())) {
                    continue;
                }
                d.set(property, newEntry.get(property));
            }
            // seq continues after the existing rows plus the rows already added. For example, with
            // 3 existing entries the second new row gets 5.
            d.set("seq", srcObj.getDynamicObjectCollection("expenseentryentity").size() + addEntrys.size() + 1);
            d.set("canloanamount", newEntry.get("expenseamount"));
            d.set("canloancurramount", newEntry.get("currexpenseamount"));
            d.set("orgiexpebalanceamount", newEntry.get("expenseamount"));
            d.set("expebalanceamount", newEntry.get("currexpenseamount"));
            d.set("changetaxamount", newEntry.get("taxamount"));
            d.set("changeorientryamount", newEntry.get("orientryamount"));
            d.set("entryorichangeamount", newEntry.get("expenseamount"));
            d.set("entrychangeamount", newEntry.get("currexpenseamount"));
            d.set("actaxamount", newEntry.get("taxamount"));
            d.set("acorientryamount", newEntry.get("orientryamount"));
            // The accumulated approved amount is the entry's expense amount plus its change
            // amount. For example, 200 plus 30 gives 230.
            BigDecimal acexpeapproveamount = newEntry.getBigDecimal("expenseamount").add(newEntry.getBigDecimal("entryorichangeamount"));
            d.set("acexpeapproveamount", acexpeapproveamount);
            BigDecimal acexpeapprovecurramount = newEntry.getBigDecimal("currexpenseamount").add(newEntry.getBigDecimal("entrychangeamount"));
            d.set("acexpeapprovecurramount", acexpeapprovecurramount);
            // taxrate is skipped by the copy loop but set here, so the new row still carries the
            // entry's rate.
            d.set("taxrate", newEntry.get("taxrate"));
            // Three running totals are summed over all manual entries. For example, expenseamount
            // values of 100 and 50 give a changeOriAmount of 150.
            changeAmount = changeAmount.add(newEntry.getBigDecimal("currexpenseamount"));
            changeOriAmount = changeOriAmount.add(newEntry.getBigDecimal("expenseamount"));
            changeorientryamount = changeorientryamount.add(newEntry.getBigDecimal("orientryamount"));
            addEntrys.add(d);
        }
        srcObj.getDynamicObjectCollection("expenseentryentity").addAll(addEntrys);
        // Fields prefixed ori grow by changeOriAmount and their unprefixed pairs grow by
        // changeAmount. originalamount grows by the summed orientryamount, and invoiceamountremain
        // also grows by changeAmount.
        srcObj.set("oricanloanamount", srcObj.getBigDecimal("oricanloanamount").add(changeOriAmount));
        srcObj.set("billcanloanamount", srcObj.getBigDecimal("billcanloanamount").add(changeAmount));
        srcObj.set("oribalanceamount", srcObj.getBigDecimal("oribalanceamount").add(changeOriAmount));
        srcObj.set("balanceamount", srcObj.getBigDecimal("balanceamount").add(changeAmount));
        srcObj.set("changeamount", srcObj.getBigDecimal("changeamount").add(changeAmount));
        srcObj.set("orinotpayamount", srcObj.getBigDecimal("orinotpayamount").add(changeOriAmount));
        srcObj.set("notpayamount", srcObj.getBigDecimal("notpayamount").add(changeAmount));
        srcObj.set("oriapplyamount", srcObj.getBigDecimal("oriapplyamount").add(changeOriAmount));
        srcObj.set("applyamount", srcObj.getBigDecimal("applyamount").add(changeAmount));
        srcObj.set("originalamount", srcObj.getBigDecimal("originalamount").add(changeorientryamount));
        srcObj.set("invoiceamountremain", srcObj.getBigDecimal("invoiceamountremain").add(changeAmount));

    }

}
