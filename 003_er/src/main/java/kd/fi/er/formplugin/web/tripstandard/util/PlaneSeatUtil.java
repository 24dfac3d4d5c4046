/*
 * Loads seat-grade records for one attribute that match a set of names; for attribute "2" the
 * matching runs in memory on the comma-separated outattribute field rather than on the name
 * column.
 */
package kd.fi.er.formplugin.web.tripstandard.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class PlaneSeatUtil {

    public static DynamicObject[] findSeatByAttribute(String attribute, Set<String> names) {
        QFilter qf = new QFilter("attribute", "=", attribute);
        // For "2" the name filter is skipped, so every record of that attribute loads and is
        // narrowed afterwards.
        final boolean isPlane = "2".equals(attribute);
        if(!isPlane) {
            qf.and(new QFilter("name", "in", names));
        }
        DynamicObject[] seatGradeArr = BusinessDataServiceHelper.load("er_seatgradestd", "id,name,attribute,number,outattribute", new QFilter[] { qf });
        if(isPlane) {
            //对飞机票席位进行过滤
            Set<String> planeNames = names.stream().map(e -> e.trim()).collect(Collectors.toSet());
            seatGradeArr = Arrays.stream(seatGradeArr).filter(e -> {
                String outattribute = e.getString("outattribute");
                // Records with null or empty outattribute are dropped.
                if(StringUtils.isEmpty(outattribute)) {
                    return false;
                }
                // Entries are split but not trimmed, so "F,C" matches names {" C"} yet "F, C" does
                // not.
                Set<String> list = new HashSet<>(Arrays.asList(outattribute.split(",")));
                list.retainAll(planeNames);
                return list.size() > 0;
            }).collect(Collectors.toList()).toArray(new DynamicObject[0]);
        }
        return seatGradeArr;
    }
}
