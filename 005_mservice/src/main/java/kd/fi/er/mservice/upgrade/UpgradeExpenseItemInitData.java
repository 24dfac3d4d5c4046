/*
 * Gives the trip expense item with id 100015 a number that no other item uses. All item numbers
 * are read from the er route, and the number of that item is held apart. It is bumped until it no
 * longer clashes, then written to both fnumber and flongnumber.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

import org.apache.commons.lang3.StringUtils;

/**
 * 旅费费用项目T_ER_TripExpenseItem
 */
public class UpgradeExpenseItemInitData implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog("upgrade expenseiteminit");

        DB.query(DBRoute.of("er"), "select fid, fnumber from t_er_tripexpenseitem", new ResultSetHandler() {

            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                List<String> numberList = new ArrayList<>(32);
                String number = null;
                while (resultSet.next()) {
                    // That row's own number is kept out of numberList, so it is never counted as a
                    // clash with itself.
                    if (resultSet.getLong("FID") == 100015) {
                        number = resultSet.getString("FNUMBER");
                        continue;
                    }
                    numberList.add(resultSet.getString("FNUMBER"));
                }
                if (!StringUtils.isEmpty(number)) {
                    while (numberList.contains(number)) {
                        // The number is parsed as an integer, incremented and given a "00" prefix;
                        // for example, "005" taken by another item becomes "006", and if "006" is
                        // also taken the loop goes on to "007".
                        number = "00".concat(String.valueOf(Integer.parseInt(number) + 1));
                    }
                }
                result.setLog("更新t_er_tripexpenseitem: fid = 100015L, fnumber = " + number + ", flongnumber = " + number);
                DB.update(DBRoute.of("er"), "update t_er_tripexpenseitem set fnumber=?,flongnumber=? where fid=?",
                        new Object[]{number, number, 100015L});
                return null;
            }
        });

        result.setLog("remove Er Cache");

        return result;
    }
}
