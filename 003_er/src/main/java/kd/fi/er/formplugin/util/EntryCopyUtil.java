/*
 * Copies and merges rows between DynamicObjectCollections of entry data, including nested
 * sub-entry collections. The copy methods build a fresh row of the target's type for each source
 * row, fill only properties that exist on both types, and recurse into sub-entries. The update
 * methods match rows by Long primary key: they overwrite matched rows in place, append unmatched
 * ones and drop target rows whose keys are absent. copyDynamicObject instead copies values between
 * two single objects. The key-based methods need every row to carry a non-null Long primary key.
 */
package kd.fi.er.formplugin.util;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.SubEntryProp;
import kd.fi.er.business.utils.DataChangeUtils;

public class EntryCopyUtil{
    /**
     * Wraps the single row in a temporary collection of its own type and parent so the collection
     * copy can be reused, appending the copy at the target's end.
     */
    public static void copyEntry2TargetColl(DynamicObjectCollection targetColl, DynamicObject srcentry){
        DynamicObjectCollection thisColl = new DynamicObjectCollection(srcentry.getDynamicObjectType(), srcentry.getParent());
        thisColl.add(srcentry);
        copyColl2TargetColl(targetColl, thisColl, targetColl.size());
    }

    /**
     * 复制集合数据到目标集合末尾
     *
     * @param targetColl
     * @param thisColl
     */
    public static void copyColl2TargetColl(DynamicObjectCollection targetColl, DynamicObjectCollection thisColl){
        // 末尾插入
        copyColl2TargetColl(targetColl, thisColl, targetColl.size());
    }

    /**
     * 复制集合到指定行
     *
     * @param targetColl
     * @param thisColl
     * @param rowIndex
     */
    public static void copyColl2TargetColl(DynamicObjectCollection targetColl, DynamicObjectCollection thisColl, int rowIndex){
        DynamicObjectType parentType = targetColl.getDynamicObjectType();
        DynamicObjectType thisType = thisColl.getDynamicObjectType();
        // 获取表单行属性
        DataEntityPropertyCollection properties = parentType.getProperties();

        // rowIndex grows after each insert, so copied rows keep their source order as one block.
        // For example, rowIndex 2 with three source rows places them at 2, 3 and 4 and pushes old
        // rows from 2 onward down.
        for (DynamicObject thisentry : thisColl){
            DynamicObject entry = (DynamicObject)parentType.createInstance();
            // 插入到目标集合
            targetColl.add(rowIndex++, entry);
            // 字段一一赋值
            for (IDataEntityProperty property : properties){
                // 忽略MD_LONG_07 等无用属性数据
                if (thisType.getProperty(property.getName()) != null){
                    // Sub-entries are copied recursively into a new collection owned by the new
                    // row, not by assigning the source collection.
                    if (property instanceof SubEntryProp){
                        DynamicObjectCollection childColl = (DynamicObjectCollection)thisentry.get(property.getName());
                        // Sorting by seq fixes the order of the copied child rows, and it
                        // rearranges the source child collection itself.
                        childColl.sort((u, v) -> (u.getInt("seq") - v.getInt("seq")));
                        DynamicObjectCollection targetChildColl =
                            new DynamicObjectCollection(((SubEntryProp)property).getDynamicCollectionItemPropertyType(), entry);
                        copyColl2TargetColl(targetChildColl, childColl);
                        property.setValueFast(entry, targetChildColl);
                    } else{
                        property.setValueFast(entry, thisentry.get(property.getName()));
                        // Plain fields are written with setValueFast and then flagged dirty
                        // through DataChangeUtils.setKeyDirty; sub-entry properties get no such
                        // flag.
                        DataChangeUtils.setKeyDirty(entry, property.getName());
                    }
                }
            }
        }
    }

    /**
     * 复制dynamiciobject
     *
     * @param src
     * @param dest
     */
    public static void copyDynamicObject(DynamicObject src, DynamicObject dest, Set<String> excludePropertyName){
        DynamicObjectType srcType = src.getDynamicObjectType();
        DynamicObjectType destType = dest.getDynamicObjectType();
        for (IDataEntityProperty property : destType.getProperties()){
            // Only destination properties that also exist on the source and are not in
            // excludePropertyName are copied, and that set must not be null.
            if (srcType.getProperties().containsKey(property.getName()) && (!excludePropertyName.contains(property.getName()))){
                if (property instanceof SubEntryProp){
                    DynamicObjectCollection srcSubEntries = (DynamicObjectCollection)src.get(property);
                    DynamicObjectCollection destSubEntries = (DynamicObjectCollection)dest.get(property);
                    // Sub-entries are replaced wholesale: the destination list is emptied and the
                    // source row objects are added, rather than new rows being built as in
                    // copyColl2TargetColl.
                    destSubEntries.clear();
                    destSubEntries.addAll(srcSubEntries);
                } else{
                    dest.set(property.getName(), src.get(property.getName()));
                }

            }
        }

    }

    /**
     * 把thisColl更新到targetColl的指定行
     *
     * @param targetColl 目标集合
     * @param thisColl   当前集合
     * @param rowIndex   要更新的位置
     */
    public static void updateColl2TargetColl(DynamicObjectCollection targetColl, DynamicObjectCollection thisColl, int rowIndex){
        // Creates a blank row when position 0 of an empty target is updated, so the get below has
        // a row to read; any other out-of-range rowIndex throws.
        if (rowIndex == 0 && targetColl.isEmpty()){
            targetColl.addNew();
        }

        DynamicObject item = targetColl.get(rowIndex);
        // Source rows are matched against this key, which must be a non-null Long.
        long targetId = (Long)item.getPkValue();
        DynamicObjectType parentType = targetColl.getDynamicObjectType();
        DynamicObjectType thisType = thisColl.getDynamicObjectType();
        // 获取表单行属性
        DataEntityPropertyCollection properties = parentType.getProperties();
        // 原来的item是否已经被删除
        boolean oldItemIsDeleted = true;
        // A source row with the same key reuses the existing row and keeps its position, and each
        // other source row becomes a new row appended at the end. For example, a target of A (id
        // 7) at rowIndex 0 with source ids 7 and 9 updates A and appends a row for 9.
        for (DynamicObject thisentry : thisColl){
            DynamicObject entry = (DynamicObject)parentType.createInstance();
            // 更新
            if (((long)thisentry.getPkValue()) == targetId){
                entry = item;
                oldItemIsDeleted = false;
            } else{
                // 插入到目标集合末尾
                targetColl.add(targetColl.size(), entry);
            }
            // 字段一一赋值
            for (IDataEntityProperty property : properties){
                // 忽略MD_LONG_07 等无用属性数据
                if (thisType.getProperty(property.getName()) != null){
                    if (property instanceof SubEntryProp){
                        DynamicObjectCollection childColl = (DynamicObjectCollection)thisentry.get(property.getName());
                        DynamicObjectCollection targetChildColl =
                            new DynamicObjectCollection(((SubEntryProp)property).getDynamicCollectionItemPropertyType(), entry);
                        // 更新
                        if (((long)thisentry.getPkValue()) == targetId){
                            // 更新分录值（用源单覆盖目标单）
                            targetChildColl = entry.getDynamicObjectCollection(property.getName());
                            // For the matched row, the existing child collection is merged
                            // incrementally so child rows keep their identity. A new row instead
                            // gets a fresh collection filled from the source children.
                            newCollCoverTargetColl(targetChildColl, childColl);
                        } else{
                            newCollCoverTargetColl(targetChildColl, childColl);
                            property.setValueFast(entry, targetChildColl);
                        }
                    } else{
                        property.setValueFast(entry, thisentry.get(property.getName()));
                    }
                }
            }
        }

        // If no source row had the target's key, the original row at rowIndex is removed and only
        // the appended rows remain; they sit after it, so the index still points at the old row.
        if (oldItemIsDeleted){
            targetColl.remove(rowIndex);
        }
    }

    /**
     * newcoll根据对targetColl 进行增量操作
     *
     * @param targetColl
     * @param newColl
     */
    public static void newCollCoverTargetColl(DynamicObjectCollection targetColl, DynamicObjectCollection newColl){

        // 目标 id 集合
        Set<Long> targetCollSet = targetColl.stream().map(item -> (Long)item.getPkValue()).collect(Collectors.toSet());
        // 当前行集合
        Set<Long> newCollSet = newColl.stream().map(item -> (Long)item.getPkValue()).collect(Collectors.toSet());
        // 已经存在的需要更新行数据
        Set<Long> needUpadateSet = targetCollSet.stream().filter(itemId -> newCollSet.contains(itemId)).collect(Collectors.toSet());
        // 已经存在的需要删除的行数据
        Set<Long> needDelteSet = targetCollSet.stream().filter(itemId -> !newCollSet.contains(itemId)).collect(Collectors.toSet());
        DynamicObjectType parentType = targetColl.getDynamicObjectType();
        DynamicObjectType thisType = newColl.getDynamicObjectType();
        // 获取表单行属性
        DataEntityPropertyCollection properties = parentType.getProperties();

        int size = targetColl.size();
        // 删除已经删除的
        for (int i = 0; i < size; i++){
            DynamicObject target = targetColl.get(i);
            Long id = (long)target.getPkValue();
            // Matching rows are removed in place, and decrementing i and size re-checks the row
            // that shifted into this index. For example, target ids 1, 2, 3 with new ids 2, 4 give
            // update {2} and delete {1, 3}, which leaves only row 2.
            if (needDelteSet.contains(id)){
                targetColl.remove(i);
                i--;
                size--;
            }
        }

        // Indices are taken after the deletions, so they point at surviving rows; new rows are
        // appended after these, which leaves the mapped indices unchanged.
        Map<Long, Integer> targetCollMap = getIdMapIndex(targetColl);

        for (DynamicObject thisentry : newColl){
            // 当前行id
            Long thisid = (long)thisentry.getPkValue();
            // Rows whose key is in the update set are overwritten in place, and all others are
            // appended at size, which grows with each insert. In the example, row 2 is updated at
            // index 0 and row 4 is appended at index 1.
            DynamicObject entry = (DynamicObject)parentType.createInstance();

            // 更新
            if (needUpadateSet.contains(thisid)){
                entry = targetColl.get(targetCollMap.get(thisid));
            } else{
                // 插入到目标集合末尾
                targetColl.add(size++, entry);
            }
            // 字段一一赋值
            for (IDataEntityProperty property : properties){
                // 忽略MD_LONG_07 等无用属性数据
                if (thisType.getProperty(property.getName()) != null){
                    if (property instanceof SubEntryProp){
                        DynamicObjectCollection childColl = (DynamicObjectCollection)thisentry.get(property.getName());
                        DynamicObjectCollection targetChildColl =
                            new DynamicObjectCollection(((SubEntryProp)property).getDynamicCollectionItemPropertyType(), entry);
                        // The target child collection here starts empty, so the recursive call
                        // deletes nothing and appends every source child row.
                        newCollCoverTargetColl(targetChildColl, childColl);
                        property.setValueFast(entry, targetChildColl);
                    } else{
                        property.setValueFast(entry, thisentry.get(property.getName()));
                    }
                }
            }
        }
    }

    /**
     * 获取集合的id和行号的对应关系
     *
     * @param coll
     * @return
     */
    public static Map<Long, Integer> getIdMapIndex(DynamicObjectCollection coll){
        // If two rows share a key, the later index overwrites the earlier one.
        Map<Long, Integer> result = Maps.newHashMapWithExpectedSize(coll.size());
        for (int i = 0; i < coll.size(); i++){
            result.put((Long)coll.get(i).getPkValue(), i);
        }
        return result;
    }

}
