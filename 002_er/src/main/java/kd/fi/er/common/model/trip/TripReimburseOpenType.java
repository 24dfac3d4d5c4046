/*
 * Enumerates the two ways a trip reimbursement bill opens, card or grid. Each constant ties
 * together its desktop form, mobile form, mobile menu button, bill kind code and layout key.
 * getTripReimburseOpenType maps any one of three identifiers back to its constant, and isSameType
 * builds on that lookup.
 */
package kd.fi.er.common.model.trip;

public enum TripReimburseOpenType {
    CARD("er_tripreimbursebill", "er_tripreimbursebill_mob", "mbmenuitem_reimbursement", "0", "card"),
    GRID("er_tripreimbill_grid", "er_tripreim_grid_mb", "menu_tripreim_grid", "1", "grid");

    private String formId;
    private String mobFormId;
    private String mobBtn;
    private String billKind;
    private String tripType;

    TripReimburseOpenType(String formId, String mobFormId, String mobBtn, String billKind, String tripType) {
        this.formId = formId;
        this.mobFormId = mobFormId;
        this.mobBtn = mobBtn;
        this.billKind = billKind;
        this.tripType = tripType;
    }

    public String getFormId() {
        return formId;
    }

    public String getBillKind() {
        return billKind;
    }

    public String getTripType() {
        return tripType;
    }

    /**
     * Matches param against billKind, formId or tripType, trying CARD first. For example, "1" or
     * "grid" gives GRID, while null, a mobile form id or an unknown key gives null.
     */
    public static TripReimburseOpenType getTripReimburseOpenType(String param) {
        if (CARD.billKind.equals(param) || CARD.formId.equals(param) || CARD.tripType.equals(param)) {
            return CARD;
        } else if (GRID.billKind.equals(param) || GRID.formId.equals(param) || GRID.tripType.equals(param)) {
            return GRID;
        }
        return null;
    }

    /**
     * 判断两个参数是否为同类型的报销单
     */
    public static boolean isSameType(String key1, String key2) {
        // Two unknown keys both map to null and therefore count as the same type, so
        // isSameType("x", "y") is true.
        return getTripReimburseOpenType(key1) == getTripReimburseOpenType(key2);
    }

    public String getMobFormId() {
        return mobFormId;
    }

    public String getMobBtn() {
        return mobBtn;
    }
}
