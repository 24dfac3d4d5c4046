package kd.fi.er.formplugin.mobile.amount.query;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 额度查询与报销(移动端)的公共方法
 */
public class AmountQueryAndReimburseForMobUtils {

    /**
     * 清空分录的所有行; an entry the bill lacks or that is already empty is left alone.
     */
    public static void clearEntry(IDataModel model, String entryKey) {
        // Checking the property first skips an entry key the bill does not have, instead of asking
        // for its row count.
        if (model.getProperty(entryKey) == null || model.getEntryRowCount(entryKey) == 0) {
            return;
        }
        model.deleteEntryData(entryKey);
    }
}
