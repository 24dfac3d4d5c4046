/*
 * Maps each reimbursement bill type to the property keys its expense entries use for the expense
 * item, the entry collection, the special-invoice flag and the approved amount. Each constant also
 * carries the Item kind that supplies the offset key. Each constant overrides
 * getExpenseEntryEntities to find the entry rows on a bill DynamicObject, so callers read the keys
 * and the rows from the same constant.
 */
package kd.fi.er.common.model.invoice.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/***
 * 报销单分录区分字段
 */
public enum BillExpenseInfoFildKeyType {

    //差旅报销单
    TripReimburse("expenseitem", "entryentity", "isvactax",
            "orientryappamount", Item.TripItem) {
        @Override
        public DynamicObjectCollection getExpenseEntryEntities(DynamicObject dataEntity,int parentIndex) {
            DynamicObjectCollection tripEntry = dataEntity.getDynamicObjectCollection("tripentry");
            if (tripEntry != null && parentIndex >= 0 && tripEntry.size() > parentIndex) {
                DynamicObject entryRow = tripEntry.get(parentIndex);
                return  entryRow.getDynamicObjectCollection("entryentity");
            }
            return new DynamicObjectCollection();
        }
    },
    //日常费用报销单
    DailyReimburse("expenseitem", "expenseentryentity", "is_special_invoice",
            "expeapproveamount", Item.ExpenseItem){
        @Override
        public DynamicObjectCollection getExpenseEntryEntities(DynamicObject dataEntity,int parentIndex) {
            return dataEntity.getDynamicObjectCollection("expenseentryentity");
        }
    },
    //对公付款申请单
    PublicReimburse("expenseitem", "expenseentryentity", "is_special_invoice",
            "expeapproveamount", Item.ExpenseItem){
        @Override
        public DynamicObjectCollection getExpenseEntryEntities(DynamicObject dataEntity,int parentIndex) {
            return dataEntity.getDynamicObjectCollection("expenseentryentity");
        }
    },
    //待报账付款单
    CheckingPayBill("","","","",null){
        // This constant has empty keys and a null Item, so getItem returns null for it. Its entry
        // lookup gives an empty collection whatever the index.
        @Override
        public DynamicObjectCollection getExpenseEntryEntities(DynamicObject dataEntity,int parentIndex) {
            return new DynamicObjectCollection();
        }
    };
    private String itemKey;
    private String expenseEntityKey;
    private String specialKey;
    private Item item;
    private String approveAmountKey;

    BillExpenseInfoFildKeyType(String itemKey, String expenseEntityKey,
                               String specialKey,String approveAmountKey, Item item) {
        this.itemKey = itemKey;
        this.expenseEntityKey = expenseEntityKey;
        this.specialKey = specialKey;
        this.item = item;
        this.approveAmountKey = approveAmountKey;
    }

    /**
     * 获取费用分录
     * @param dataEntity 数据实体
     * @param parentIndex 父级分录索引，可能为-1
     * @return 费用分录，取不到时为空集合
     */
    abstract public DynamicObjectCollection getExpenseEntryEntities(DynamicObject dataEntity,int parentIndex);



    public String getItemKey() {
        return itemKey;
    }

    public String getExpenseEntityKey() {
        return expenseEntityKey;
    }

    public String getSpecialKey() {
        return specialKey;
    }

    public Item getItem() {
        return item;
    }

    public String getApproveAmountKey() {
        return approveAmountKey;
    }
}
