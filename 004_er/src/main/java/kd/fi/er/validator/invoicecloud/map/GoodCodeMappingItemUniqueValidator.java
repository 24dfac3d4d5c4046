/*
 * Validates invoice-recognition mapping configurations before they are saved, and reports fatal
 * errors on the entities returned by getDataEntities. validate first requires each configuration
 * to fill at least one invoice-side or bill-side dimension. Only when every entity passes does it
 * run two duplicate checks. checkRepeatInMemory groups the current batch by its scalar dimensions
 * and flags any entities that share a factor label, while update queries stored
 * er_rel_expense_ratetype records with the same dimensions and compares their factor rows. Both
 * checks build labels in the same way, from a display name in INVOICE_FACTOR, the value and a
 * bracketed match type.
 */
package kd.fi.er.validator.invoicecloud.map;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 发票识别配置-商品明细重复性校验
 */
public class GoodCodeMappingItemUniqueValidator extends AbstractValidator {
    private static final Log log = LogFactory.getLog(GoodCodeMappingItemUniqueValidator.class);
    // 发票因素标识与显示名称的对应关系
    private static final Map<String, String> INVOICE_FACTOR;
    static {
        Map<String, String> map = Maps.newHashMap();
        map.put("inv_ext_goodnames", ResManager.loadKDString("商品名称", "GoodCodeMappingItemUniqueValidator_0", "fi-er-opplugin", new Object[0]));
        map.put("inv_ext_buyerorgname", ResManager.loadKDString("收票公司", "GoodCodeMappingItemUniqueValidator_1", "fi-er-opplugin", new Object[0]));
        map.put("inv_ext_startcity", ResManager.loadKDString("出发城市", "GoodCodeMappingItemUniqueValidator_2", "fi-er-opplugin", new Object[0]));
        map.put("inv_ext_destcity", ResManager.loadKDString("目的城市", "GoodCodeMappingItemUniqueValidator_3", "fi-er-opplugin", new Object[0]));
        // Read-only so the shared static table cannot be changed after loading; a factor key not
        // listed here makes get return null, and the label then starts with the text null.
        INVOICE_FACTOR = Collections.unmodifiableMap(map);
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] extendedDataEntities = getDataEntities();
        // A null array ends validation without any message.
        if (extendedDataEntities == null) {
            return;
        }
        // 必填校验全部通过后才查重
        boolean canSave = true;
        // An entity counts as having goods rows only when at least one row has a non-blank
        // mapfactor; rows that only carry a factor type do not count.
        for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            String invoiceType = dataEntity.getString("inv_invoicetype");
            DynamicObject TaxCode = dataEntity.getDynamicObject("inv_ratetype");
            // 发票因素
            DynamicObjectCollection invoiceOtherFactors = dataEntity.getDynamicObjectCollection("entryentity");
            //发票因素为空
            Boolean isEmptyGoodName = invoiceOtherFactors == null || invoiceOtherFactors.isEmpty() || invoiceOtherFactors.stream().allMatch(entry -> StringUtils.isBlank(entry.getString("mapfactor")));
            //发票类型、税收分类编码、商品明细均为空
            Boolean isInvoiceFactorNull = StringUtils.isBlank(invoiceType) && TaxCode == null && isEmptyGoodName;//发票其他因素全部为空
            DynamicObject applierdept = dataEntity.getDynamicObject("bill_org");
            DynamicObject applier = dataEntity.getDynamicObject("bill_applier");
            String description = dataEntity.getString("bill_description");
            Boolean isBillFactorNull = applierdept == null && applier == null && StringUtils.isBlank(description);//反向因素为空
            // The error is raised only when all six dimensions are empty, e.g. an entity with just
            // a description passes.
            if(isInvoiceFactorNull && isBillFactorNull){
                addFatalErrorMessage(extendedDataEntity, ResManager.loadKDString("其他发票因素/税收分类编码/发票类型/事由/申请人/申请人部门至少录入一项。",
                        "GoodCodeMappingItemUniqueValidator_4", "fi-er-opplugin", new Object[0]));
                // canSave is shared across the batch, so one failing entity skips both duplicate
                // checks for every entity, including those that passed.
                canSave = false;
            }
        }
        // The in-memory check runs before the database check, so one entity can receive messages
        // from both.
        if (canSave) {
            //校验配置项内部是否重复
            checkRepeatInMemory(extendedDataEntities);
            for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                update(extendedDataEntity);
            }
        }
    }

    /**
     * Checks one entity against stored configurations: it builds filters on every dimension,
     * queries the ids of other records matching them, loads their factor rows and reports a fatal
     * error when isRepeat finds an overlap. tipsList first collects the names of the filled
     * dimensions, then the shared factor labels, and becomes the message.
     */
    private void update(ExtendedDataEntity extendedDataEntity) {
        DynamicObject dataEntity = extendedDataEntity.getDataEntity();
        String invoiceType = dataEntity.getString("inv_invoicetype");
        DynamicObject TaxCode = dataEntity.getDynamicObject("inv_ratetype");
        // 发票因素
        DynamicObjectCollection invoiceOtherFactors = dataEntity.getDynamicObjectCollection("entryentity");
        List<String> tipsList = Lists.newArrayList();
        // 监测数据库是否存在重复配置 1. 发票因素 无论有无，默认加一下，有的时候，查询可以过滤税率或类型，如果为空，则加条件筛选是否为空
        QFilter invoiceQF = new QFilter("inv_ratetype", "=", TaxCode == null ? 0l : TaxCode.getPkValue());
        if (TaxCode != null) {
            tipsList.add(ResManager.loadKDString("税收分类编码", "GoodCodeMappingItemUniqueValidator_5", "fi-er-opplugin", new Object[0]));
        }
        if (StringUtils.isNotBlank(invoiceType)) {
            invoiceQF.and("inv_invoicetype", "=", invoiceType);
            tipsList.add(ResManager.loadKDString("发票类型", "GoodCodeMappingItemUniqueValidator_6", "fi-er-opplugin", new Object[0]));
        } else {
            // A blank invoice type matches stored records whose type is null, a single space or
            // empty.
            invoiceQF.and(strNotNull("inv_invoicetype"));
        }
        // 商品名称等辅助数据项类型筛选
        Map<String, Set<String>> otherFactorMap = Maps.newHashMap();
        // 发票其他因素，如商品名称等
        if (invoiceOtherFactors != null && !invoiceOtherFactors.isEmpty()) {
            // Each row becomes an AND of its three fields and the rows are ORed, so a stored
            // record qualifies when any one of its rows equals any one of ours; the full
            // comparison is left to isRepeat. qf always has an element here because the collection
            // is non-empty.
            List<QFilter> qf = Lists.newArrayList();
            for (DynamicObject goodName : invoiceOtherFactors) {
                QFilter goodQF = new QFilter("entryentity.invoicefactor", "=", goodName.getString("invoicefactor"));
                goodQF.and(new QFilter("entryentity.mapfactor", "=", goodName.getString("mapfactor")));
                goodQF.and(new QFilter("entryentity.inv_mappingtype", "=", goodName.getString("inv_mappingtype")));
                qf.add(goodQF);
                // The same loop fills otherFactorMap, keyed by factor type, for the later
                // comparison.
                invoiceOtherFactor(goodName, otherFactorMap);
            }
            QFilter goodQF = qf.get(0);
            for (int i = 1; i < qf.size(); i++) {
                goodQF.or(qf.get(i));
            }
            invoiceQF.and(goodQF);
        } else {
            // Without rows, only stored records whose joined row fields are all blank qualify.
            QFilter goodQF = strNotNull("entryentity.invoicefactor");
            goodQF.and(strNotNull("entryentity.mapfactor"));
            goodQF.and(strNotNull("entryentity.inv_mappingtype"));
            invoiceQF.and(goodQF);
        }
        // 2. 反向因素 申请人、申请人部门、事由
        DynamicObject applierdept = dataEntity.getDynamicObject("bill_org");
        DynamicObject applier = dataEntity.getDynamicObject("bill_applier");
        String description = dataEntity.getString("bill_description");
        // Empty department and applier are compared as 0L, in the same way as the tax code.
        QFilter billQF = new QFilter("bill_org", "=", applierdept == null ? 0l : applierdept.getPkValue());
        if (applierdept != null) {
            tipsList.add(ResManager.loadKDString("申请人部门", "GoodCodeMappingItemUniqueValidator_7", "fi-er-opplugin", new Object[0]));
        }
        billQF.and(new QFilter("bill_applier", "=", applier == null ? 0l : applier.getPkValue()));
        if (applier != null) {
            tipsList.add(ResManager.loadKDString("申请人", "GoodCodeMappingItemUniqueValidator_8", "fi-er-opplugin", new Object[0]));
        }
        // The description is compared as given, without the blank handling used for invoice type
        // and relbilltype.
        billQF.and(new QFilter("bill_description", "=", description));
        if (StringUtils.isNotBlank(description)) {
            tipsList.add(ResManager.loadKDString("事由", "GoodCodeMappingItemUniqueValidator_9", "fi-er-opplugin", new Object[0]));
        }
        // 3. 公司和业务系统 createorg billtype
        DynamicObject createorg = dataEntity.getDynamicObject("createorg");
        Long createorgId = 0L;
        if (createorg != null) {
            // The cast assumes createorg has a Long primary key; a missing org is compared as 0L.
            createorgId = (Long) createorg.getPkValue();
        }
        String billtype = dataEntity.getString("billtype");
        QFilter otherQF = QFilter.of("createorg = ? and billtype = ?", createorgId, billtype);
        // Excluding the entity's own id keeps a saved record from matching itself when it is
        // edited.
        QFilter idQF = new QFilter("id", "!=", dataEntity.getPkValue());
        // 单据类型
        String relbilltype = dataEntity.getString("relbilltype");
        // A blank relbilltype is compared as a single space, not through strNotNull.
        QFilter reBillTypeQF = new QFilter("relbilltype", "=", StringUtils.isBlank(relbilltype) ? " " : relbilltype);
        if (StringUtils.isNotBlank(relbilltype)) {
            tipsList.add(ResManager.loadKDString("单据类型", "GoodCodeMappingItemUniqueValidator_10", "fi-er-opplugin", new Object[0]));
        }
        // Only ids are read here and the filters are applied together; an empty result means no
        // stored record shares these dimensions, so the entity passes.
        DynamicObjectCollection relation = QueryServiceHelper.query("er_rel_expense_ratetype", "id", new QFilter[] {invoiceQF, billQF, otherQF, idQF, reBillTypeQF});
        if (relation == null || relation.size() == 0) {
            return;
        }
        // 查询商品明细是否重复，商品明细需要考虑是否完全相同
        DynamicObject[] relationOtherFactors = BusinessDataServiceHelper.load("er_rel_expense_ratetype",
                "id,entryentity.invoicefactor,entryentity.mapfactor,entryentity.inv_mappingtype", new QFilter[]{
                        new QFilter("id", "in", relation.stream().map(v -> v.getLong("id")).toArray())});
        boolean isRepeat = false;
        // 未加载到已有配置的商品明细时视为重复，不再比较
        if (relationOtherFactors != null && relationOtherFactors.length > 0) {
            for (DynamicObject data : relationOtherFactors) {
                // Labels are built by invoiceOtherFactor exactly as for the current entity, so
                // equal rows give equal strings that retainAll can match.
                Map<String, Set<String>> otherFactor4DataBaseMap = Maps.newHashMap();
                DynamicObjectCollection otherFacterEntity = data.getDynamicObjectCollection("entryentity");
                for (DynamicObject otherFacter : otherFacterEntity) {
                    invoiceOtherFactor(otherFacter, otherFactor4DataBaseMap);
                }
                //判断是否存在相同的规则
                List<String> list = Lists.newArrayList();
                // This runs once per loaded configuration. The map passed in is created inside the
                // loop, so it holds only the entries of the current configuration.
                isRepeat(otherFactorMap.entrySet().iterator(), otherFactor4DataBaseMap.entrySet().iterator(), list);
                // Every matching record adds its shared labels, so the message can name labels
                // from several stored records.
                if (!list.isEmpty()) {
                    isRepeat = true;
                    tipsList.addAll(list);
                }
            }
        }else {
            isRepeat = true;
        }
        // Logged after the decision, whatever the outcome.
        log.info("查重条件：" + invoiceQF + "， " + billQF + "，" + otherQF + "，查重结果：" + relation);
        if (isRepeat) {
            // Example: a tax code and an invoice type filled, with one shared goods label, give
            // 税收分类编码，发票类型，商品名称：A（完全匹配），组合维度重复，请至少修改一项。
            String tips = StringUtils.join(tipsList, ResManager.loadKDString("，", "GoodCodeMappingItemUniqueValidator_11", "fi-er-opplugin", new Object[0]));
            tips = String.format("%1$s%2$s", tips, ResManager.loadKDString("，组合维度重复，请至少修改一项。", "GoodCodeMappingItemUniqueValidator_12", "fi-er-opplugin", new Object[0]));
            addFatalErrorMessage(extendedDataEntity, tips);
        }
    }

    /**
     * 检查配置项内部自我规则是否重复
     * @param dataEntities
     */
    private void checkRepeatInMemory(ExtendedDataEntity[] dataEntities) {
        //key：其他维度（与数据库查重相同：业务系统、税收分类编码、申请人部门、申请人、公司、发票类型、事由、单据类型）
        //value：key：发票因素的显示名称+：+数值+（+匹配类型+），value：所有该类型的发票因素
        Map<List<Object>, Map<String, List<ExtendedDataEntity>>> groups = new HashMap<>();
        // The dimension list holds billtype, then four reference ids with 0L for empty, then three
        // strings with blank turned into empty, always in this order. List equality compares
        // element by element, so entities with equal values land in one group.
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // 与数据库查重一致：空的基础资料按0，空的发票类型、事由、单据类型视为相同
            List<Object> dimension = Lists.newArrayList(dataEntity.getString("billtype"));
            for (String key : new String[] {"inv_ratetype", "bill_org", "bill_applier", "createorg"}) {
                DynamicObject ref = dataEntity.getDynamicObject(key);
                dimension.add(ref == null ? 0L : ref.getPkValue());
            }
            for (String key : new String[] {"inv_invoicetype", "bill_description", "relbilltype"}) {
                dimension.add(StringUtils.defaultIfBlank(dataEntity.getString(key), ""));
            }
            // Within a group, labels map to the entities holding them, so rows of entities in
            // different groups are never compared.
            Map<String, List<ExtendedDataEntity>> dimensionGroups = groups.computeIfAbsent(dimension, k -> new HashMap<>());

            // 发票其他因素
            DynamicObjectCollection invoiceOtherFactors =
                    dataEntity.getDynamicObjectCollection("entryentity");
            // An entity with no rows adds no label and so is never flagged by this check.
            if (invoiceOtherFactors != null && !invoiceOtherFactors.isEmpty()) {
                for (DynamicObject goodName : invoiceOtherFactors) {
                    findAllFactor(goodName, dimensionGroups, extendedDataEntity);
                }
            }
        }
        //groups进行判断是否重复
        for (Map<String, List<ExtendedDataEntity>> dimensionGroups : groups.values()) {
            // Each dimension group is checked on its own.
            addRepeatMemory(dimensionGroups);
        }
    }

    /**
     * For each label held by two or more list entries, every entity after the first in batch order
     * gets a fatal error naming that label, and the first is left unflagged. An entity with two
     * rows that give one label appears twice in the list, so it is flagged by its own rows.
     */
    private void addRepeatMemory(Map<String, List<ExtendedDataEntity>> groups) {
        //将重复的因素进行添加
        for (Iterator<Map.Entry<String, List<ExtendedDataEntity>>> it = groups.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, List<ExtendedDataEntity>> entry = it.next();
            String key = entry.getKey();
            List<ExtendedDataEntity> dataEntities = entry.getValue();
            if (dataEntities == null || dataEntities.size() <= 1) {
                continue;
            }
            // Example: a label held by entities A, B and C, in that order, gives errors on B and C
            // only.
            for (int index = 1; index < dataEntities.size(); index++) {
                String tips = String.format("%1$s%2$s", key, ResManager.loadKDString("，组合维度重复，请至少修改一项。", "GoodCodeMappingItemUniqueValidator_12", "fi-er-opplugin", new Object[0]));
                addFatalErrorMessage(dataEntities.get(index), tips);
            }
        }
    }

    /**
     * The label is the display name from INVOICE_FACTOR, a full-width colon, the mapfactor, then
     * the match type in full-width brackets. inv_mappingtype 0 means exact match, and any other
     * value, null included, means fuzzy match. Example: goods name A with type 0 gives
     * 商品名称：A（完全匹配）.
     */
    private void findAllFactor(DynamicObject otherFacter, Map<String, List<ExtendedDataEntity>> groups, ExtendedDataEntity extendedDataEntity) {
        //判断匹配类型是精确还是模糊
        String mappingType = StringUtils.equals(otherFacter.getString("inv_mappingtype"), "0") ?
                ResManager.loadKDString("完全匹配", "GoodCodeMappingItemUniqueValidator_13", "fi-er-opplugin", new Object[0]) : ResManager.loadKDString("模糊匹配", "GoodCodeMappingItemUniqueValidator_14", "fi-er-opplugin", new Object[0]);
        //发票因素的显示名称
        String info = INVOICE_FACTOR.get(otherFacter.getString("invoicefactor")) + "：" + otherFacter.getString("mapfactor") + "（" + mappingType + "）";
        // Get-or-create the list; entities are appended in batch order, and addRepeatMemory uses
        // that order to decide which entity is first.
        List<ExtendedDataEntity> extendList = groups.get(info);
        if (extendList == null) {
            extendList = new ArrayList<>();
            groups.put(info, extendList);
        }
        extendList.add(extendedDataEntity);
    }

    // 字段为空的过滤条件
    private QFilter strNotNull(String key) {
        // Matches a field that is null, a single space or empty; the three checks are ORed into
        // one filter, which callers AND with their other filters.
        QFilter qFilter = new QFilter(key, "is null", "");
        qFilter.or(key, "=", " ");
        qFilter.or(key, "=", "");
        return qFilter;
    }

    /**
     * Adds the row's label to the set for its factor type and creates the set on first use; the
     * set drops equal labels, so duplicate rows count once.
     */
    private void invoiceOtherFactor(DynamicObject otherFacter, Map<String, Set<String>> otherFactorMap) {
        String invoicefactor = otherFacter.getString("invoicefactor");
        Set<String> infos = otherFactorMap.get(invoicefactor);
        if (infos == null) {
            infos = Sets.newHashSet();
            otherFactorMap.put(invoicefactor, infos);
        }
        //判断匹配类型是精确还是模糊
        String mappingType = StringUtils.equals(otherFacter.getString("inv_mappingtype"), "0") ?
                ResManager.loadKDString("完全匹配", "GoodCodeMappingItemUniqueValidator_13", "fi-er-opplugin", new Object[0]) : ResManager.loadKDString("模糊匹配", "GoodCodeMappingItemUniqueValidator_14", "fi-er-opplugin", new Object[0]);
        otherFacter.getString("invoicefactor");
        infos.add(INVOICE_FACTOR.get(otherFacter.getString("invoicefactor")) + "：" + otherFacter.getString("mapfactor") + "（" + mappingType + "）");
    }

    /**
     * Walks the entry iterators of both maps in step, one entry per call, and recurses until both
     * end. Pairing follows the iteration order of the two HashMaps. result keeps one shared label
     * per position only while each pair has the same factor type and at least one common label. A
     * length difference, a different key at any position or an empty intersection clears result,
     * so a non-empty result means every factor type lined up.
     */
    private void isRepeat(Iterator<Map.Entry<String, Set<String>>> factorEntryIterator,
                                        Iterator<Map.Entry<String, Set<String>>> otherFactorEntryIterator,
                                        List<String> result) {
        Map.Entry<String, Set<String>> infos = null;
        Map.Entry<String, Set<String>> otherInfos = null;
        if (factorEntryIterator.hasNext()) {
            infos = factorEntryIterator.next();
        }
        if (otherFactorEntryIterator.hasNext()) {
            otherInfos = otherFactorEntryIterator.next();
        }
        // Both iterators exhausted: stop with what result holds; with two empty maps it stays
        // empty.
        if (infos == null && otherInfos == null) {
            return ;
        }
        if ((infos != null && otherInfos == null) || (infos == null && otherInfos != null)) {
            result.clear();
            return ;
        }
        if (!StringUtils.equals(infos.getKey(), otherInfos.getKey())) {
            result.clear();
            return;
        }
        //如果存在相同元素，则继续找下一个环节即可
        Set<String> sameInfoValue = Sets.newHashSet(infos.getValue());
        sameInfoValue.retainAll(otherInfos.getValue());
        if (sameInfoValue.isEmpty()) {
            result.clear();
            return ;
        }
        //任意添加一个相同元素
        result.add(sameInfoValue.stream().findFirst().get());
        // Example: goods {A exact} against stored goods {A exact} plus start city {X} adds A. The
        // next call finds only the stored side left and clears result, so this is no repeat.
        isRepeat(factorEntryIterator, otherFactorEntryIterator, result);
    }

}
