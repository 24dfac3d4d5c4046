/*
 * Holds, for one item, how well its factors matched an invoice. factorMap holds the earlier
 * factors and invoiceOtherMapFactorList holds the text-derived ones. Callers report each check
 * through setMapResult, which counts the successes in rightCount and records a per-factor result.
 * realMapResult then tells whether every factor matched. compareTo ranks two instances by walking
 * priorityList and deciding on the first factor where they differ. init clears only the counters
 * and result maps, and the constructor runs it before storing the id and the list.
 */
package kd.fi.er.common.model.invoice.bo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description:发票事因对应关系
 */
public class RelationBO {


    /**
     * Starts at 0L, but the constructor always overwrites it.
     */
    private Long itemId = 0L;

    private Map<String, Object> factorMap = new HashMap<>();

    private List<InvoiceOtherMapFactor> invoiceOtherMapFactorList = new ArrayList<>();
    private long createOrgId;
    private Date modifyTime;
    //关联单据类型
    private String relbilltype;
    // 符合事前事因的数量
    private int rightCount;
    //一句话事因每个事因的解析结果//发票归集用look1与发票匹配的事因情况--Map<发票的factornum,算法结果Map<算法因子类型,算法结果>>
    private Map<String, InvoiceTextFactorMappingReslut> otherFactorMapResult = new HashMap<>();
    /**
     * Holds only true entries, because the two-argument setMapResult stores nothing on false; an
     * absent key is read as false by compare.
     */
    private Map<String, Boolean> factorMapResult = new HashMap<>();
    private List<String> priorityList = new ArrayList<>();

    /**
     * priorityList is kept as the given reference, so later changes the caller makes to that list
     * change the ranking order.
     */
    public RelationBO(Long itemId, List<String> priorityList) {
        init();
        this.itemId = itemId;
        this.priorityList = priorityList;
    }

    public Long getItemId() {
        return itemId;
    }


    public Object getFactorInfo(String factorNum) {
        return factorMap.get(factorNum);
    }

    public void putFactorInfo(String factorNum, Object value) {
        factorMap.put(factorNum, value);
    }


    /**
     * Returns the same counter as getRightCount.
     */
    public int getAccordWith() {
        return rightCount;
    }


    public Map<String, InvoiceTextFactorMappingReslut> getOtherFactorMapResult() {
        return otherFactorMapResult;
    }

    public void setOtherFactorMapResult(Map<String, InvoiceTextFactorMappingReslut> otherFactorMapResult) {
        this.otherFactorMapResult = otherFactorMapResult;
    }

    public Map<String, Boolean> getFactorMapResult() {
        return factorMapResult;
    }

    public void setFactorMapResult(Map<String, Boolean> factorMapResult) {
        this.factorMapResult = factorMapResult;
    }

    public Map<String, Object> getFactorMap() {
        return factorMap;
    }

    public void setFactorMap(Map<String, Object> factorMap) {
        this.factorMap = factorMap;
    }


    public int getRightCount() {
        return rightCount;
    }


    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    /**
     * A false result is ignored entirely. Reporting the same factor as true twice adds 2 to
     * rightCount.
     */
    public void setMapResult(boolean mapResult, String factorNum) {
        if(mapResult){
            rightCount++;
            factorMapResult.put(factorNum, mapResult);
        }
    }


    /**
     * Keeps one result per factor and type. The first report is stored whatever its value, and
     * later reports can only raise it to true. For example, reporting false, then true, then false
     * for type "0" leaves true stored and adds 1 to rightCount. rightCount grows on every true
     * report, repeats included.
     */
    public void setMapResult(boolean mapResult, String oldFactorNum, String type) {
        InvoiceTextFactorMappingReslut textReslut = otherFactorMapResult.get(oldFactorNum);
        if (textReslut == null) {
            textReslut = new InvoiceTextFactorMappingReslut();
            otherFactorMapResult.put(oldFactorNum, textReslut);
        }
        Boolean isMapped = textReslut.getMapResult().get(type);
        if (null == isMapped) {
            textReslut.getMapResult().put(type,mapResult);
        }
        else {
            //只记录最好的匹配结果
            if(mapResult){
                textReslut.getMapResult().put(type,mapResult);
            }
        }

        if (mapResult) {
            rightCount++;
        }
    }

    /**
     * 排序，一句话多个事因计算准确率的时候使用
     *
     * @param other
     * @return int
     */
    public int compareTo(RelationBO other) {
        // Returns 1 if this ranks higher, -1 if other does, 0 at the first priority factor both
        // matched, and -2 if no factor decides. A null other counts as lower.
        if (other == null) {
            return 1;
        }

        for (String oldFactorNum : priorityList) {
            // A factor with a text result here is compared through text results, and one without
            // is compared through plain results.
            InvoiceTextFactorMappingReslut thisTextReslut = otherFactorMapResult.get(oldFactorNum);
            if (null == thisTextReslut) {
                Boolean mapedThis = factorMapResult.get(oldFactorNum);
                Boolean mapedOther = other.getFactorMapResult().get(oldFactorNum);
                int compareOld = compare(mapedThis, mapedOther);
                if (compareOld == -2) {
                    continue;
                }
                return compareOld;
            } else {
	        	/*
	        	 * 先看精确值的匹配情况
	        	 */
                Boolean mapedThis = thisTextReslut.getMapResult().get("0");
                // Expects other to also hold a text result for this factor; otherwise the chained
                // get yields null and the call throws NullPointerException.
                Boolean mapedOther = other.getOtherFactorMapResult().get(oldFactorNum).getMapResult().get("0");
                int compare = compare(mapedThis, mapedOther);
                // The fuzzy key "1" is consulted only when the exact key "0" is undecided, meaning
                // both sides failed or have no entry.
                if (compare == -2) {
                    /*
                     * 精确值没分出 从新看模糊值的匹配情况
                     */
                    mapedThis = thisTextReslut.getMapResult().get("1");
                    mapedOther = other.getOtherFactorMapResult().get(oldFactorNum).getMapResult().get("1");
                    compare = compare(mapedThis, mapedOther);
                }
                if (compare == -2) {
                    continue;
                }
                return compare;
            }

        }
        return -2;
    }

    /**
     * Null counts as false. For example, (true, null) returns 1, (null, true) returns -1, (true,
     * true) returns 0 and (null, false) returns -2.
     */
    private int compare(Boolean mapedThis, Boolean mapedOther) {
        if (null == mapedThis) {
            mapedThis = false;
        }
        if (null == mapedOther) {
            mapedOther = false;
        }
        if (mapedThis && mapedOther) {
            // 都行 无所谓
            return 0;
        } else if (!mapedThis && !mapedOther) {
            // 都不行 无所谓
            return -2;
        } else {
            if (mapedThis) {
                // 自己行 别人不行  自己优先级大
                return 1;
            } else if (mapedOther) {
                //  自己不行 别人行  别人优先级大
                return -1;
            }
        }
        return -2;
    }


    /**
     * 是否全部达标
     *
     * @return boolean
     */
    public boolean realMapResult() {
        // 达标数 = 事前事因数 + 一句话事因广义事因数
        int mapResult = factorMap.size() + invoiceOtherMapFactorList.size();
        // The test is strict equality. With 2 factors plus 1 text factor, rightCount 3 gives true,
        // and repeated true reports pushing the count to 4 give false.
        if (mapResult == rightCount) {
            return true;
        }
        return false;
    }

    /**
     * The method is final, so the constructor's call cannot be overridden. factorMap and
     * invoiceOtherMapFactorList are left as they are.
     */
    public final void init() {
        // 记录本rule中有效事前事因符合情况
        rightCount = 0;
        // <oldFactorNum,true/false>
        factorMapResult = new HashMap<>();
        //一句话+以前的算法
        otherFactorMapResult = new HashMap<>();
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public long getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(long createOrgId) {
        this.createOrgId = createOrgId;
    }

    public String getRelbilltype() {
        return relbilltype;
    }

    public void setRelbilltype(String relbilltype) {
        this.relbilltype = relbilltype;
    }

    public List<InvoiceOtherMapFactor> getInvoiceOtherMapFactorList() {
        return invoiceOtherMapFactorList;
    }

    public void setInvoiceOtherMapFactorList(List<InvoiceOtherMapFactor> invoiceOtherMapFactorList) {
        this.invoiceOtherMapFactorList = invoiceOtherMapFactorList;
    }

    public List<String> getPriorityList() {
        return priorityList;
    }

    public void setPriorityList(List<String> priorityList) {
        this.priorityList = priorityList;
    }

    /**
     * Only the number of these entries is used here, as part of the total in realMapResult.
     */
    public static class InvoiceOtherMapFactor {
        private String mappingType;
        private String invoiceFactor;
        private Set<String> mapFactor = new HashSet<>();

        public String getMappingType() {
            return mappingType;
        }

        public void setMappingType(String mappingType) {
            this.mappingType = mappingType;
        }

        public String getInvoiceFactor() {
            return invoiceFactor;
        }

        public void setInvoiceFactor(String invoiceFactor) {
            this.invoiceFactor = invoiceFactor;
        }

        public Set<String> getMapFactor() {
            return mapFactor;
        }

        public void setMapFactor(Set<String> mapFactor) {
            this.mapFactor = mapFactor;
        }

    }

    /**
     * Created lazily by the three-argument setMapResult and read by compareTo under the keys "0"
     * and "1".
     */
    private static class InvoiceTextFactorMappingReslut {
        //Map<0精确值/1模糊值，是否匹配>
        private Map<String, Boolean> mapResult = new HashMap<>();

        public Map<String, Boolean> getMapResult() {
            return mapResult;
        }
    }

}
