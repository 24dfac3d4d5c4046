/*
 * Writes changes from a downstream change bill back onto its source bills after the write-back
 * engine saves them. afterCommitAmount runs first and, from the first target row it sees, records
 * the target form name, bill id and detail type in instance fields. afterSaveSourceBill then
 * reloads the target. Only when it is a change bill does it append the target's manually added
 * expense entries to each source, replace the source's project owners with the target's, and raise
 * the source's change count by one. All sources are saved again in one call at the end, and if
 * afterCommitAmount never recorded a target, nothing is written back.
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
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.invoicecloud.ItemFrom;

import org.apache.commons.lang3.StringUtils;

/**
 * 变更单回写来源单据：新增的手工分录、项目负责人及变更次数
 */
public class ApplyProjectBillWriteBackPlugin extends AbstractWriteBackPlugIn {
    private static Log logger = LogFactory.getLog(ApplyProjectBillWriteBackPlugin.class);

    /**
     * These fields are set once per plugin instance by the first committed target row and are read
     * in afterSaveSourceBill; later rows do not overwrite them.
     */
    private Object tarbillid;
    private String tarformid;
    private String  detailtype;

    @Override
    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
        super.afterCommitAmount(e);
        // A commit without a target entry or an active row leaves the recorded target untouched.
        if (e.getTargetEntity() == null || e.getTargetActiveRow() == null) {
            return;
        }
        if (tarformid == null) {
            // The form name is taken from the parent of the target entry, that is, from the bill
            // entity the entry belongs to.
            tarformid = e.getTargetEntity().getParent().getName();
        }
        if (tarbillid == null) {
            tarbillid = ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
        }
        if ( detailtype == null) {
            // The detail type is read from the target row's parent bill at commit time, not from
            // the reloaded bill, and it decides later whether anything is written back.
            detailtype = (String) ((DynamicObject) e.getTargetActiveRow().getParent()).get("detailtype");
        }
    }

    @Override
    public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
        super.afterSaveSourceBill(e);
        if (tarformid == null || tarbillid == null) {
            return;
        }
        // This call runs for any recorded target, before the change-bill check.
        getCurrLinkSetItem();
        if (!"biztype_changebill".equals(this.detailtype)) {
            return;
        }
        logger.info("发票获取请求参数：{}" + tarbillid + ">>>>>>>>>>>>>>tarformid:" + tarformid);
        // The target is reloaded by id so the saved bill, with its entries and project owners, can
        // be read.
        final DynamicObject tarObj = BusinessDataServiceHelper.loadSingle(this.tarbillid, this.tarformid);
        final DynamicObject srcDataEntity = e.getSrcDataEntities()[0];
        // Forms without a detailtype property are skipped.
        if (tarObj.getDynamicObjectType().getProperty("detailtype") == null) {
            return;
        }
        final Object[] srcObjIds = Arrays.stream(e.getSrcDataEntities()).map(DataEntityBase::getPkValue).toArray();
        // The source ids are loaded with the target bill's entity type, and these loaded objects,
        // not the event's entities, are edited and saved.
        final List<DynamicObject> srcObjs = Arrays.asList(BusinessDataServiceHelper.load(srcObjIds,
                (IDataEntityType) tarObj.getDataEntityType()));
        for (DynamicObject srcObj : srcObjs) {
            // Only entries whose itemfrom equals the Manual value count as new. The list is
            // rebuilt from the target for each source, so every source receives the same new
            // entries.
            final List<DynamicObject> newEntrys = tarObj.getDynamicObjectCollection("expenseentryentity").stream().filter(t -> StringUtils.equals(t.getString("itemfrom"), ItemFrom.Manual.getValue())).collect(Collectors.toList());
            if (!CollectionUtils.isEmpty(newEntrys)) {
                this.writeBackChangeBillNewEntrys(srcObj, newEntrys);
            }
            //同步项目负责人
            final DynamicObjectCollection projectowers = tarObj.getDynamicObjectCollection("projectower");
            // Each owner is rebuilt as a new row holding only the base data and its id, and the
            // list replaces the source's owners instead of adding to them.
            final List<DynamicObject> addprojectowers = new ArrayList<>(5);
            for (DynamicObject projectower : projectowers) {
                final DynamicObjectType dynamicObjectType = (DynamicObjectType) projectower.getDataEntityType();
                final DynamicObject d = new DynamicObject(dynamicObjectType);
                d.set("fbasedataid", projectower.get("fbasedataid"));
                d.set("fbasedataid_id", projectower.get("fbasedataid_id"));
                addprojectowers.add(d);
            }
            srcObj.set("projectower", addprojectowers);
            final int changetimes = srcObj.getInt("changetimes");
            // Each write-back counts as one change. For example, a source at 2 changes becomes 3.
            srcObj.set("changetimes", changetimes + 1);
        }
        // A single save after the loop covers all edited sources.
        SaveServiceHelper.save(srcObjs.toArray(new DynamicObject[0]));

    }

    /**
     * Copies each manual entry into a fresh row of the source's expense entry, without its id and
     * amount fields, then fills the row's loan, balance, change and accumulated amounts from the
     * entry's approved amounts. The total of expeapprovecurramount across all entries is added to
     * four header totals.
     */
    private void writeBackChangeBillNewEntrys(DynamicObject srcObj, List<DynamicObject> newEntrys) {
        List<DynamicObject> addEntrys = new ArrayList<>(5);
        BigDecimal changeAmount = BigDecimal.ZERO;
        // Ids and amount fields are left out of the copy, so the new row gets its own id and takes
        // its amounts only from the explicit sets below.
        List<String> notCopyPropNames = new ArrayList<>(5);
        notCopyPropNames.add("id");
        notCopyPropNames.add("entryapplyprojectamount");
        notCopyPropNames.add("entrychangeableamount");
        notCopyPropNames.add("expenseamount");
        notCopyPropNames.add("currexpenseamount");
        notCopyPropNames.add("expeapproveamount");
        notCopyPropNames.add("expeapprovecurramount");
        notCopyPropNames.add("taxrate");
        notCopyPropNames.add("taxamount");
        notCopyPropNames.add("orientryamount");
        notCopyPropNames.add("price");
        for (final DynamicObject newEntry : newEntrys) {
            final EntryType dataEntityType = (EntryType) newEntry.getDataEntityType();
            final DynamicObject d = new DynamicObject(dataEntityType);
            for (final IDataEntityProperty property : dataEntityType.getProperties()) {
                if (notCopyPropNames.contains(property.getName())) {
                    continue;
                }
                d.set(property, newEntry.get(property));
            }
            // seq continues after the existing rows. For example, with 3 existing entries the
            // first new row gets 4 and the second gets 5.
            d.set("seq", srcObj.getDynamicObjectCollection("expenseentryentity").size() + addEntrys.size() + 1);
            d.set("canloanamount", newEntry.get("expeapproveamount"));
            d.set("canloancurramount", newEntry.get("expeapprovecurramount"));
            d.set("orgiexpebalanceamount", newEntry.get("expeapproveamount"));
            d.set("expebalanceamount", newEntry.get("expeapprovecurramount"));
            d.set("changetaxamount", newEntry.get("taxamount"));
            d.set("changeorientryamount", newEntry.get("orientryamount"));
            d.set("entryorichangeamount", newEntry.get("expeapproveamount"));
            d.set("entrychangeamount", newEntry.get("expeapprovecurramount"));
            d.set("changeprice", newEntry.get("price"));
            d.set("changecurprice", newEntry.get("curprice"));
            // curprice and approvetax are zeroed on the new row, while the entry's curprice is
            // kept in changecurprice and accurprice.
            d.set("curprice", BigDecimal.ZERO);
            d.set("approvetax", BigDecimal.ZERO);
            d.set("actaxamount", newEntry.get("taxamount"));
            d.set("acorientryamount", newEntry.get("orientryamount"));
            d.set("acexpeapproveamount", newEntry.get("expeapproveamount"));
            d.set("acexpeapprovecurramount", newEntry.get("expeapprovecurramount"));
            d.set("acprice", newEntry.get("price"));
            d.set("accurprice", newEntry.get("curprice"));
            // For example, entries with expeapprovecurramount 100 and 50 give a change of 150.
            changeAmount = changeAmount.add(newEntry.getBigDecimal("expeapprovecurramount"));
            addEntrys.add(d);
        }
        srcObj.getDynamicObjectCollection("expenseentryentity").addAll(addEntrys);
        // Each of the four header totals grows by the same change; in the example above, a
        // billcanloanamount of 1000 becomes 1150.
        srcObj.set("billcanloanamount", srcObj.getBigDecimal("billcanloanamount").add(changeAmount));
        srcObj.set("balanceamount", srcObj.getBigDecimal("balanceamount").add(changeAmount));
        srcObj.set("changeamount", srcObj.getBigDecimal("changeamount").add(changeAmount));
        srcObj.set("acapproveamount", srcObj.getBigDecimal("acapproveamount").add(changeAmount));

    }
}
