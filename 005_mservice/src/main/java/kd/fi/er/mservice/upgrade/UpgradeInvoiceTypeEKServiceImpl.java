/*
 * Adds each invoice type combo option found on the invoice entries of the daily and public
 * reimbursement bills to the invoice type table when the table has no row with that number. For
 * each bill, the method follows the entry path named by the enum to reach the invoice type field,
 * reads its combo items and passes them to filterEkInvoiceType. That method compares option values
 * with the existing numbers and batch-inserts the missing ones into the main table and the
 * language table. The table is read again for each bill, so options inserted for the first bill
 * count as existing for the second and are not added twice.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.er.business.invoicecloud.MetaDataInvoiceTypeEntryEnum;

/**
 * 将日常报销单、对公报销单发票分录中发票类型下拉项补充到发票类型表
 */
public class UpgradeInvoiceTypeEKServiceImpl implements IUpgradeService {
    private static final String key = "kd.fi.er.mservice.upgrade.UpgradeInvoiceTypeEKServiceImpl";

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        try {
            List<MetaDataInvoiceTypeEntryEnum> entryEnums = new ArrayList<>();
            entryEnums.add(MetaDataInvoiceTypeEntryEnum.DAILYREIMBURSEBILL_INVOICEENTRY);
            entryEnums.add(MetaDataInvoiceTypeEntryEnum.PUBLICREIMBURSEBILL_INVOICEENTRY);

            for (MetaDataInvoiceTypeEntryEnum entryEnum : entryEnums) {
                DynamicObjectType dt = EntityMetadataCache.getDataEntityType(entryEnum.getBillName());
                String[] entries = entryEnum.getEntries();
                DynamicProperty property = null;
                // The first entry name is looked up on the bill, and each later name inside the
                // row type of the entry found so far, so a path of two names reaches a nested
                // entry; a name that follows a non-entry property is ignored.
                for (String entry : entries){
                    if (property == null) {
                        property = dt.getProperty(entry);
                    }else if (property instanceof EntryProp){
                        property = ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(entry);
                    }
                }
                List<ValueMapItem> comboItems = null;
                DynamicProperty invoiceTypeProp;
                // With no entry path the field is taken from the bill header; otherwise it comes
                // from the innermost entry's row type, and a non-entry property there throws a
                // ClassCastException, which the outer catch turns into a failed result.
                if (property == null) {
                    invoiceTypeProp = dt.getProperty(entryEnum.getFieldName());
                }else{
                    invoiceTypeProp = ((EntryProp) property).getDynamicCollectionItemPropertyType().getProperty(entryEnum.getFieldName());
                }
                if (invoiceTypeProp instanceof ComboProp) {
                    comboItems = ((ComboProp) invoiceTypeProp).getComboItems();
                }
                // A field that is not a combo, or that has no options, leaves this bill unchanged.
                if (comboItems == null || comboItems.isEmpty()) {
                    continue;
                }
                filterEkInvoiceType(comboItems);
            }

        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorInfo("error:" + e);
        }
        return result;
    }

    private void filterEkInvoiceType(List<ValueMapItem> comboItems) {
        List<Item> items = new ArrayList<>();
        // Only the number column is read, so existing types are matched by number alone.
        DataSet rows = DB.queryDataSet("key", DBRoute.of("er"), "select typ.fnumber from t_er_invoicetype typ");
        for (Row row : rows) {
            String fnumber = row.getString("fnumber");
            Item item = new Item();
            item.setNumber(fnumber);
            items.add(item);
        }

        List<Object[]> argsMain = new LinkedList<>();
        List<Object[]> argsLang = new LinkedList<>();
        List<ValueMapItem> needAddItem = new ArrayList<>();
        for (ValueMapItem comboItem : comboItems) {
            // True when no existing number equals the option value, so with an empty table every
            // option is added.
            boolean allMatch = items.stream().allMatch(item -> !comboItem.getValue().equals(item.getNumber()));
            if (allMatch) {
                needAddItem.add(comboItem);
            }
        }
        if (needAddItem.isEmpty()){
            return;
        }

        // Each table gets one id call sized to the number of missing options, so index i pairs a
        // main id with a language id.
        long[] longIds = DB.genLongIds("t_er_invoicetype", needAddItem.size());
        String[] longIds_l = DB.genStringIds("t_er_invoicetype_l", needAddItem.size());

        for (int i = 0; i < needAddItem.size(); i++) {
            ValueMapItem comboItem = needAddItem.get(i);
            long pkId = longIds[i];
            String pkId_l = longIds_l[i];
            String number = comboItem.getValue();
            String name = comboItem.getName().getLocaleValue_zh_CN();
            Timestamp currentTime = Timestamp.from(Instant.now());
            String status = "C";
            String enable = "1";
            String isDefault = "0";
            // FID and FMASTERID get the same id, and new types are saved with status C, enabled,
            // not default, and creation and modification times set to now.
            Object[] argMain = new Object[]{pkId, pkId, number, currentTime, currentTime, status, enable, isDefault};
            // The language row links to its main row through pkId and stores only the zh_CN name.
            Object[] argLang = new Object[]{pkId, pkId_l, "zh_CN", name};
            argsMain.add(argMain);
            argsLang.add(argLang);
        }

        if (!argsMain.isEmpty()) {
            DB.executeBatch(DBRoute.of("er"), "insert into t_er_invoicetype(FID,FMASTERID,FNUMBER,FCREATETIME,FMODIFYTIME,FSTATUS,FENABLE,FISDEFAULT) values (?,?,?,?,?,?,?,?);", argsMain);
        }
        if (!argsLang.isEmpty()) {
            DB.executeBatch(DBRoute.of("er"), "insert into t_er_invoicetype_l(FID,FPKID,FLOCALEID,FNAME) values(?,?,?,?);", argsLang);
        }
    }

    private static class Item {
        private String number;
        private String name;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
