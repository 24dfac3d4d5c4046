/*
 * Converts each travel area's stored list of valid months into date-range entry rows. Every fid
 * and fmulcombofield pair of t_er_triparea is read into a map. Each month list is sorted,
 * deduplicated and merged into runs of consecutive months. Every run becomes one
 * T_ER_TRIPAREADATEENTRY row, from day 1 of its first month to the last day of its last month, and
 * the rows are inserted in batches of at most MAX_INSERT_SIZE.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

import org.apache.commons.lang3.StringUtils;

/**
 * 历史版本地区有效日期数据，分录需要保证年按月顺番，月按天排序的升级服务实现
 *
 */
public class UpgradeTripAreaDateEntryHistoryServiceImpl implements IUpgradeService {

    /**
     * 阳历月份(31天)
     */
    private static final Set<Integer> SOLAR_MONTH = Collections
        .unmodifiableSet(Arrays.stream(new int[] {1, 3, 5, 7, 8, 10, 12})
            .boxed().collect(Collectors.toSet()));
    /**
     * 阴历月份(30天)
     */
    private static final Set<Integer> LUNAR_MONTH = Collections
        .unmodifiableSet(Arrays.stream(new int[] {4, 6, 9, 11})
            .boxed().collect(Collectors.toSet()));

    /**
     * 每次批量插入数据起始最大条数
     */
    private static final int MAX_INSERT_SIZE = 1000;


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // 地区字段，有效月份
        Map<Long, String> resultMap = new HashMap<>(3);
        // 查询数据
        DB.query(
            DBRoute.of("er"),
            "select fid, fmulcombofield from t_er_triparea",
            null,
            new ResultSetHandler<String>() {
                @Override
                public String handle(ResultSet rs) throws Exception {
                    while (rs.next()) {
                        resultMap.put(rs.getLong("fid"), rs.getString("fmulcombofield"));
                    }
                    return null;
                }
            }
        );
        // 地区id，有效月份分组
        Map<Long, List<List<Integer>>> upDateMap = new HashMap<>(12);
        // Turns each area's comma-separated month list into runs of consecutive months, e.g.
        // "3,1,2,7" gives [1,3] and [7,7].
        for (Map.Entry<Long, String> entry : resultMap.entrySet()) {
            String value = entry.getValue();
            // Each value must be non-null and every non-blank item must be an integer; otherwise
            // split or Integer.valueOf throws.
            String[] split = value.split(",");
            List<Integer> monthList = Arrays.stream(split)
                .filter(item -> !StringUtils.isBlank(item))
                .map(item -> Integer.valueOf(item))
                .sorted()
                .distinct()
                .collect(Collectors.toList());
            // 相邻月份数据合并
            List<List<Integer>> monthGroupList = new ArrayList<>(12);
            // monthList is already sorted and distinct, so each month either extends the last run
            // by one or opens a new run. For example, 4,5,9 turns [4,4] into [4,5], and then 9
            // opens [9,9].
            for (int i = 0; i < monthList.size(); i++) {
                if (monthGroupList.isEmpty()) {
                    monthGroupList.add(new ArrayList<>(Arrays.asList(monthList.get(i), monthList.get(i))));
                } else {
                    List<Integer> endList = monthGroupList.get(monthGroupList.size() - 1);
                    if ((endList.get(1) + 1) == monthList.get(i)) {
                        endList.set(1, monthList.get(i));
                    } else {
                        monthGroupList.add(new ArrayList<>(Arrays.asList(monthList.get(i), monthList.get(i))));
                    }
                }
            }

            // An area whose list holds only blanks produces no runs and gets no entry rows.
            if (!monthList.isEmpty()) {
                upDateMap.put(entry.getKey(), monthGroupList);
            }
        }
        // 保存数据
        String sqlTemplate = "INSERT INTO T_ER_TRIPAREADATEENTRY(FENTRYID, FID, FSEQ, FSTARTMONTH,"
            + "FSTARTDAY,FENDMONTH,FENDDAY) VALUES(?,?,?,?,?,?,?)";
        List<Object[]> params = new ArrayList<>();
        for (Map.Entry<Long, List<List<Integer>>> entry : upDateMap.entrySet()) {
            List<List<Integer>> rangeLists = entry.getValue();
            // Ids are drawn per area, one for each run, so ids[i] matches rangeLists.get(i).
            long[] ids = DB.genLongIds("T_ER_TRIPAREADATEENTRY", rangeLists.size());
            for (int i = 0; i < rangeLists.size(); i++) {
                List<Integer> rangeList = rangeLists.get(i);
                Object[] param = new Object[7];
                param[0] = ids[i];
                param[1] = entry.getKey();
                // FSEQ counts the runs from 1, in month order, within each area.
                param[2] = i + 1;
                param[3] = rangeList.get(0);
                // Every run starts on day 1 of its start month.
                param[4] = 1;
                param[5] = rangeList.get(1);
                // The end day follows the end month. For example, run [4,6] ends in month 6, which
                // is in LUNAR_MONTH, so its end day is 30; month 2 is in neither set and gets 29.
                if (SOLAR_MONTH.contains(rangeList.get(1))) {
                    param[6] = 31;
                } else if (LUNAR_MONTH.contains(rangeList.get(1))) {
                    param[6] = 30;
                } else {
                    param[6] = 29;
                }
                // A full batch is flushed before the next row is added, so every flushed batch
                // holds exactly MAX_INSERT_SIZE rows.
                if (params.size() == MAX_INSERT_SIZE) {
                    DB.executeBatch(DBRoute.of("er"), sqlTemplate, params);
                    params.clear();
                }
                params.add(param);
            }
        }
        // This sends the final batch, which holds from 1 to MAX_INSERT_SIZE rows.
        if (!params.isEmpty()) {
            DB.executeBatch(DBRoute.of("er"), sqlTemplate, params);
        }
        return null;
    }


}
