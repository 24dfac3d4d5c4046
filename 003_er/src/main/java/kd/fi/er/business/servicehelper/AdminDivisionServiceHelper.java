/*
 * Finds city records in bd_admindivision by name. Each given name is tried as written plus one
 * variant: the full region name for Hong Kong and Macao, or the name with "市" appended. Only rows
 * with status C, enable 1 and iscity true are returned, loaded through the cache.
 */
package kd.fi.er.business.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Lists;

public class AdminDivisionServiceHelper {

    public static List<DynamicObject> getCityByName(String adminDivisionName) {

        // A blank name returns an empty list without querying.
        if (StringUtils.isBlank(adminDivisionName)) {
            return Collections.emptyList();
        }

        return getCityByNames(Lists.newArrayList(adminDivisionName));
    }

    /**
     * 根据地区名称查询系统城市信息（五级地区）
     *
     * @param adminDivisionNames
     * @return
     */
    public static List<DynamicObject> getCityByNames(List<String> adminDivisionNames) {

        if (adminDivisionNames == null || adminDivisionNames.isEmpty()) {
            return Collections.emptyList();
        }

        // The copy keeps the original names, and the loop only adds variants, so "X" is searched
        // both as "X" and as "X市".
        List<String> queryNames = Lists.newArrayList(adminDivisionNames);
        for (String name : adminDivisionNames) {
            // Hong Kong and Macao get their special-region names instead of the "市" suffix.
            if (StringUtils.equals(name, ResManager.loadKDString("香港", "AdminDivisionServiceHelper_0", "fi-er-business")/* 香港 */)) {
                queryNames.add(ResManager.loadKDString("香港特别行政区", "AdminDivisionServiceHelper_2", "fi-er-business")/* 香港特别行政区 */);
            } else if (StringUtils.equals(name, ResManager.loadKDString("澳门", "AdminDivisionServiceHelper_1", "fi-er-business")/* 澳门 */)) {
                queryNames.add(ResManager.loadKDString("澳门特别行政区", "AdminDivisionServiceHelper_3", "fi-er-business")/* 澳门特别行政区 */);
            } else {
                queryNames.add(String.format("%1$s%2$s", name, ResManager.loadKDString("市", "AdminDivisionServiceHelper_4", "fi-er-business")/* 市 */));
            }
        }

        QFilter nameQFilter = new QFilter("name", "in", queryNames);
        QFilter baseQFilter = QFilter.of("status = ? and enable = ? and iscity = ?", "C", "1", true);

        @SuppressWarnings("unchecked")
        Map<Object, DynamicObject> adminDivision = BusinessDataServiceHelper.loadFromCache("bd_admindivision", new QFilter[]{nameQFilter, baseQFilter});
        // Results come from a map's values, so their order is unrelated to the input. A name with
        // no match adds nothing, and names that match nothing yield an empty list.
        return new ArrayList<>(adminDivision.values());
    }
}
