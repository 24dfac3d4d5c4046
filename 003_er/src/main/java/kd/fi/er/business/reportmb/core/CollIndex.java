/*
 * Indexes a table's field list by position. On construction it maps each lower-cased alias to its
 * index and copies SUM fields and GROUP_BY fields into separate lists, keeping input order. COMMON
 * and NON fields are indexed but go into neither list. Types are read only once, so a later
 * setType on a field leaves these lists unchanged.
 */
package kd.fi.er.business.reportmb.core;

import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;

import org.apache.curator.shaded.com.google.common.collect.Maps;

public class CollIndex {

    private List<FieldDO>       fields;
    /*统计字段*/
    private List<FieldDO>       sumField   = Lists.newArrayListWithExpectedSize(2);
    /*分组字段*/
    private List<FieldDO>       groupField = Lists.newArrayListWithExpectedSize(4);
    // 适配大小写
    private Map<String, Integer> indexMap;

    public CollIndex(List<FieldDO> fields) {
        this.fields = fields;
        init();
    }

    private void init() {
        // A null or empty list leaves indexMap unset and both field lists empty.
        if (fields == null || fields.isEmpty())
            return;
        indexMap = Maps.newHashMapWithExpectedSize(fields.size());
        Iterator<FieldDO> iterator = fields.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            FieldDO fieldDO = iterator.next();
            // If two aliases differ only in case, the later one overwrites the earlier. For
            // example, "Amt" at 0 and "amt" at 2 both resolve to 2.
            indexMap.put(fieldDO.getAlias().toLowerCase(), index);
            if (FieldType.SUM == fieldDO.getType()) {
                sumField.add(fieldDO);
            }

            if (FieldType.GROUP_BY == fieldDO.getType()) {
                groupField.add(fieldDO);
            }
            index++;
        }
    }

    public Integer getFieldIndex(String name) {
        // Blank names are looked up unchanged. Other names are lower-cased, so "CurAmount" finds
        // the entry stored under "curamount".
        if (StringUtils.isNotBlank(name)) {
            name = name.toLowerCase();
        }
        return this.indexMap.get(name);
    }

    public List<FieldDO> getSumField() {
        return sumField;
    }

    public List<FieldDO> getGroupField() {
        return groupField;
    }

}
