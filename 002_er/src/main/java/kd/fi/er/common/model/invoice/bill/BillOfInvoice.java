/*
 * Pairs two reimbursement bill types with the entry collection name, expense item key, VAT-flag
 * key and Item kind used to read invoice-related expense rows. Each constant returns those rows
 * from a bill DynamicObject. Unlike BillExpenseInfoFildKeyType, it takes no row index.
 */
package kd.fi.er.common.model.invoice.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public enum BillOfInvoice {

    /**
     * 差旅费用报销单
     */
    TripReimburseBill("entryentity", "expenseitem", "isvactax", Item.TripItem) {
        @Override
        public DynamicObjectCollection getExpenseEntryEntities(DynamicObject dataEntity) {
            DynamicObjectCollection tripEntries = dataEntity.getDynamicObjectCollection("tripentry");
            if (tripEntries != null && !tripEntries.isEmpty()) {
                return tripEntries.get(0).getDynamicObjectCollection("entryentity");
            }
            return new DynamicObjectCollection();
        }
    },
    /**
     * 日常费用报销单
     */
    DailyReimburseBill("expenseentryentity", "expenseitem", "is_special_invoice", Item.ExpenseItem){
        @Override
        public DynamicObjectCollection getExpenseEntryEntities(DynamicObject dataEntity) {
            return dataEntity.getDynamicObjectCollection("expenseentryentity");
        }
    };

    /**
     * The four values are final and are set once for each constant here.
     */
    BillOfInvoice(String expenseEntryEntityName, String expenseItemKey, String isVacTaxName, Item item) {
        this.expenseEntryEntityName = expenseEntryEntityName;
        this.expenseItemKey = expenseItemKey;
        this.isVacTaxName = isVacTaxName;
        this.item = item;
    }

    public abstract DynamicObjectCollection getExpenseEntryEntities(DynamicObject dataEntity);

    private final String expenseEntryEntityName;
    private final String expenseItemKey;
    private final String isVacTaxName;
    private final Item item;



    public String getExpenseEntryEntityName() {
        return expenseEntryEntityName;
    }

    public String getExpenseItemKey() {
        return expenseItemKey;
    }

    public String getIsVacTaxName() {
        return isVacTaxName;
    }

    public Item getItem() {
        return item;
    }


}
