/*
 * Maps the four invoice status codes 0, 1, 30 and 60 to localized labels, and looks a constant up
 * again by its code.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public enum InvoiceStatusEnum {

    /**
     * 保存状态
     */
    save(getSave(),0),

    /**
     * 未使用
     */
    unused(getUnused(), 1),

    /**
     * 已提交
     */
    submitted(getSubmitted(), 30),

    /**
     * 已审核
     */
    audited(getAudited(),60);


    private String key;
    private int value;

    /**
     * Filled by the static block, which Java runs after all constants exist, so every constant is
     * indexed by its code.
     */
    private static final Map<Integer, InvoiceStatusEnum> invoiceStatusEnumMapByValue = new HashMap<>(16);

    /**
     * Each label is loaded once, when the enum class initializes, so getKey keeps returning that
     * same text.
     */
    private static String getSave() {
        return ResManager.loadKDString("缓存","InvoiceStatusEnum_0","fi-er-business",new Object[0]);
    }

    private static String getUnused(){
        return ResManager.loadKDString("未使用","InvoiceStatusEnum_1","fi-er-business",new Object[0]);
    }

    private static String getSubmitted(){
        return ResManager.loadKDString("已提交","InvoiceStatusEnum_2","fi-er-business",new Object[0]);
    }

    private static String getAudited(){
        return ResManager.loadKDString("已审核","InvoiceStatusEnum_3","fi-er-business",new Object[0]);
    }

    static {
        for (InvoiceStatusEnum invo : InvoiceStatusEnum.values()) {
            invoiceStatusEnumMapByValue.put(invo.getValue(), invo);
        }
    }

    InvoiceStatusEnum (String key,int value ){
        this.key = key;
        this.value = value;
    }

    public String getKey(){
        return key;
    }

    public int getValue(){
        return value;
    }

    /**
     * Codes other than 0, 1, 30 and 60, such as 2, return null.
     */
    public static InvoiceStatusEnum of(int value) {
        return invoiceStatusEnumMapByValue.get(value);
    }

}
