package kd.fi.er.formplugin.trip.order;

public class OrderBillListForTra extends OrderBillList {

    /**
     * Entity names with exactly three underscore-separated parts drop the middle part; others are
     * returned unchanged.
     */
    @Override
    public String getEntity(String entity) {
        // a three-part entity name keeps only its first and last part
        if (entity.split("_") != null && entity.split("_").length == 3) {
            // For example, "a_b_c" becomes "a_c"; names with two or four parts keep every part.
            entity = entity.split("_")[0] + "_" + entity.split("_")[2];
        }
        return entity;
    }
}
