/*
 * Assigns an expense or trip item to each invoice line in the InvoiceContext by scoring relation
 * rows from er_rel_expense_ratetype against invoice and bill factors. process() reads the bill's
 * org, loads the enabled relation rows that org may use, narrows their items through filterOrgUse
 * or tripFilter, and turns each surviving row into a RelationBO. For every invoice line it scores
 * all RelationBOs in the priority order from getFactorAndPriority and keeps the best-ranked ties.
 * mapping() then breaks those ties down to one item id, with 0 meaning none. The chosen id and the
 * bill type's ItemEnum are written back onto each invoice line.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.pool.reim.util.ReimBotpUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.common.model.invoice.bo.RelationBO;
import kd.fi.er.common.model.invoice.merge.ItemEnum;

/**
 * 找发票映射信息
 */
public class MappingItemWithOrgInvoiceServiceImp extends MappingItemServiceI {

    /**
     * Supplies the relation billtype code, the item field on relation rows, the org field on the
     * bill and the ItemEnum stamped on results.
     */
    private BillType billType;
    /**
     * The bill whose org, cost dept, formid and bill_ factor fields drive filtering and scoring.
     */
    private DynamicObject dataEntity;
    private static final Log log = LogFactory.getLog(MappingItemWithOrgInvoiceServiceImp.class);
    private static final String ALGO = MappingItemWithOrgInvoiceServiceImp.class.getName();

    /**
     * Pairs each item kind with its relation billtype code, item field, ItemEnum and bill org
     * field: ExpenseItem uses code "1", expenseitem and costcompany; TripItem uses "2", tripitem
     * and company.
     */
    public enum BillType {
        ExpenseItem("1","expenseitem", ItemEnum.EXPENSE_ITEM,"costcompany"),
        TripItem("2","tripitem",  ItemEnum.TRIP_ITEM,"company");
        private String type;
        private String item;
        private ItemEnum itemEnum;
        private String orgClumn;

        BillType(String type, String item, ItemEnum itemEnum,String orgClumn) {
            this.type = type;
            this.item = item;
            this.itemEnum = itemEnum;
            this.orgClumn = orgClumn;
        }

        public String getType() {
            return type;
        }

        public String getItem() {
            return item;
        }

        public ItemEnum getItemEnum() {
            return itemEnum;
        }

        public String getOrgClumn() {
            return orgClumn;
        }
    }

    public MappingItemWithOrgInvoiceServiceImp(InvoiceContext invoiceContext, BillType billType, DynamicObject dataEntity) {
        super(invoiceContext);
        this.billType = billType;
        this.dataEntity = dataEntity;
    }

    @Override
    public void process() {
        // Without an org nothing is loaded, and no invoice line gets an item id or ItemEnum set.
        DynamicObject org = dataEntity.getDynamicObject(billType.getOrgClumn());
        if(org == null){
            return;
        }
        //优先级
        List<String> priorityList = getFactorAndPriority();
        Long orgId = (Long)org.getPkValue();
        String billTypStr = billType.getType();
        // Only relation rows with this bill type's code, status C and enable 1 are considered; the
        // base data filter further restricts them to rows the org may use.
        QFilter queryFilter = QFilter.of("billtype=? and status=? and enable=?", billTypStr, "C", "1");
        queryFilter.and(BaseDataServiceHelper.getBaseDataProFilter("er_rel_expense_ratetype", orgId, "id"));
        // Row order carries into relationBOList, so it also sets the order of tied candidates
        // later on.
        String order = "ctrlstrategy desc";
        String selectFields = getSelectFields(priorityList);
        DynamicObject[] entryArray = BusinessDataServiceHelper.load("er_rel_expense_ratetype", selectFields,
                new QFilter[]{queryFilter}, order);
        // The localized template is filled by String.format with the org id, the filter and the
        // loaded rows.
        String logfmt = ResManager.loadKDString("当前获取映射信息的公司id : %1$s， 当前查询语句条件：%2$s ， 查询结果： %3$s",
                "MappingItemWithOrgInvoiceServiceImp_1",
                "fi-er-business", new Object[]{});
        log.info(String.format(logfmt, orgId, queryFilter, Arrays.asList(entryArray)));
        // Rows without an item map to null here; the filters below keep only ids found in their
        // loaded sets, and the row loop re-checks for a null item anyway.
        Set<Object> itemIds = Arrays.asList(entryArray).stream().map(v -> {
            DynamicObject item = v.getDynamicObject(billType.getItem());
            if(item == null){
                return null;
            }
            return v.getDynamicObject(billType.getItem()).getPkValue();
        }).collect(Collectors.toSet());
        // Only one of these two filters acts: filterOrgUse returns at once for trips, and
        // tripFilter returns at once for anything else.
        filterOrgUse(itemIds);
        tripFilter(itemIds);
        List<RelationBO> relationBOList = Lists.newArrayListWithExpectedSize(entryArray.length);
        for (int i = 0; i < entryArray.length; ++i){
            DynamicObject item = entryArray[i].getDynamicObject(billType.getItem());
            if(item != null && itemIds.contains(item.getPkValue())){
                relationBOList.add(rowExchangeBO(entryArray[i],priorityList));
            }
        }
        //费用信息
        Map<String, Object> billFactor = billFactors(priorityList);
        Map<String, String> invoiceFactor = Maps.newHashMapWithExpectedSize(3);

        List<InvoiceItemEntryBO> invoiceItemEntryBOs = invoiceContext.getInvoiceItemEntryBOs();
        long dept = System.currentTimeMillis();
        //单张发票关联结果
        for(InvoiceItemEntryBO  invoiceItemEntryBO : invoiceItemEntryBOs){
            // One map is reused for every invoice line, so it is cleared and refilled with the six
            // invoice factors each time.
            invoiceFactor.clear();
            invoiceFactor.put("inv_ratetype", invoiceItemEntryBO.getGoodsCode());
            invoiceFactor.put("inv_invoicetype", invoiceItemEntryBO.getInvoiceEntryBO().getInvoiceType());
            invoiceFactor.put("inv_ext_goodnames", invoiceItemEntryBO.getGootsName());
            invoiceFactor.put("inv_ext_buyerorgname", invoiceItemEntryBO.getInvoiceEntryBO().getBuyerOrgName());
            invoiceFactor.put("inv_ext_startcity", invoiceItemEntryBO.getInvoiceEntryBO().getStartCity());
            invoiceFactor.put("inv_ext_destcity", invoiceItemEntryBO.getInvoiceEntryBO().getDestCity());
            List<RelationBO> maxList = Lists.newArrayList();
            //所有映射信息
            for (RelationBO relationBO : relationBOList){
                // The same RelationBO objects serve every invoice line, so init() runs before each
                // scoring, and mapping() reads the results before the next line's pass calls init
                // again.
                relationBO.init();
                //匹配优先级
                for (String key : priorityList){
                    log.info("priority key : " + key);
                    // inv_ext_ is tested first because those keys also contain inv_. They match
                    // against the row's entry list, other inv_ keys match against a row field, and
                    // the rest match against bill values.
                    if(StringUtils.contains(key,"inv_ext_")){
                        mapInvoiceFactor(key, invoiceFactor.get(key), relationBO);
                    }else if(StringUtils.contains(key,"inv_")){
                        relationBO.setMapResult(mapFactors(invoiceFactor.get(key),relationBO.getFactorInfo(key),key),key);
                    }else {
                        relationBO.setMapResult(mapFactors(billFactor.get(key),relationBO.getFactorInfo(key),key),key);
                    }
                }
                //不符合匹配不累计
                if(relationBO.getAccordWith() == 0){
                    continue;
                }
                if(maxList.isEmpty()){
                    maxList.add(relationBO);
                }else {
                    RelationBO thisBO = maxList.get(0);
                    //比较大
                    int result = thisBO.compareTo(relationBO);
                    // A compareTo result of -1 means the new row ranks above the current best: the
                    // list is cleared and, by falling through, the row is added. A result of 0
                    // adds it as a tie, and any other result leaves the list unchanged.
                    switch (result) {
                        case -1:
                            maxList.clear();
                        case 0:
                            maxList.add(relationBO);
                            break;
                        default:
                            break;
                    }
                }
            }
            //匹配结果
            log.info("映射发票信息>>>>>>所有匹配到的映射信息：" + maxList);
            Long itemId = mapping(maxList,priorityList,orgId);
            //差旅默认取其他费用
            if(Objects.equals(itemId,0L) && BillType.TripItem == billType){
                Long ItemID = ErStdConfig.getInvoiceCloudOtherCharges(billType.getItemEnum());
                if(ItemID != null){
                    QFilter qf = BaseDataServiceHelper.getBaseDataProFilter("er_tripexpenseitem", orgId, "id");
                    Object conuseId = qf.getValue();
                    if(conuseId instanceof Set && ((Set<?>) conuseId).contains(ItemID)){
                        itemId = ItemID;
                    }
                }
            }
            invoiceItemEntryBO.setExpenseItemId(itemId);
            invoiceItemEntryBO.setItemEnum(billType.getItemEnum());
        }
        log.info("映射发票信息>>>>>> 关联" + invoiceItemEntryBOs.size() + "张发票需要" + (System.currentTimeMillis() - dept) + "ms");
    }

    /**
     * Returns true when one relation-row factor matches the invoice or bill value. Blank strings
     * and absent (null) factors never match. For bill_description the bill text must contain the
     * row's text, so a row "taxi" matches the description "taxi to airport". For inv_ratetype the
     * invoice goods code is compared with the row's mergecode; other references match by primary
     * key.
     */
    protected boolean mapFactors(Object invoiceInfo, Object relationFactor, String key) {
        if (relationFactor instanceof String) {
            if(StringUtils.isBlank(relationFactor)){
                return false;
            }
            if(StringUtils.equals("bill_description", key)){
                return StringUtils.contains((String)invoiceInfo,(String)relationFactor);
            }
            return Objects.equals(invoiceInfo, relationFactor);
        }
        if (relationFactor instanceof DynamicObject) {
            if(StringUtils.equals("inv_ratetype",key)){
                String mergecode = ((DynamicObject) relationFactor).getString("mergecode");
                return Objects.equals(invoiceInfo, mergecode);
            }
            //不为空比较id
            if(invoiceInfo == null || relationFactor == null){
                return false;
            }
            //比较值
            return Objects.equals(((DynamicObject) invoiceInfo).getPkValue(), ((DynamicObject) relationFactor).getPkValue());
        }
        return false;
    }

    /**
     * Scores one inv_ext_ key against the row's entry-list factors for that key and records two
     * results. Type 0 entries need an exact match with any configured value; type 1 entries need
     * the invoice value to contain one. Buyer org names pass through InvoiceUtils.repeatSign on
     * both sides before comparing. Example: configured type 1 values {"hotel"} and the goods name
     * "hotel stay" set the partial result true and leave the full result false.
     */
    private void mapInvoiceFactor(String factorKey, String factorValue, RelationBO relationBO){
        List<RelationBO.InvoiceOtherMapFactor> factors = relationBO.getInvoiceOtherMapFactorList();
        log.info("映射因素factors : " + factors);
        List<RelationBO.InvoiceOtherMapFactor> factorsOfKey = factors.stream().filter(v-> StringUtils.equals(v.getInvoiceFactor(), factorKey)).collect(Collectors.toList());
        //完全匹配
        boolean allMatch = false;
        //部分匹配
        boolean partMatch = false;
        for(RelationBO.InvoiceOtherMapFactor factor :factorsOfKey){
            if(StringUtils.equals(factor.getInvoiceFactor(),"inv_ext_buyerorgname")){
                if(StringUtils.equals(factor.getMappingType(),"0")){
                    if(factor.getMapFactor().stream().anyMatch(v -> StringUtils.equals(InvoiceUtils.repeatSign(factorValue), InvoiceUtils.repeatSign(v)))){
                        allMatch = true;
                    }
                }else if(StringUtils.equals(factor.getMappingType(),"1")){
                    if(factor.getMapFactor().stream().anyMatch(v -> StringUtils.contains(InvoiceUtils.repeatSign(factorValue), InvoiceUtils.repeatSign(v)))){
                        partMatch = true;
                    }
                }
            }else {
                if(StringUtils.equals(factor.getMappingType(),"0")){
                    if(factor.getMapFactor().stream().anyMatch(v -> StringUtils.equals(factorValue, v))){
                        allMatch = true;
                    }
                }else if(StringUtils.equals(factor.getMappingType(),"1")){
                    if(factor.getMapFactor().stream().anyMatch(v -> StringUtils.contains(factorValue, v))){
                        partMatch = true;
                    }
                }
            }
        }
        relationBO.setMapResult(allMatch,factorKey,"0");
        relationBO.setMapResult(partMatch,factorKey,"1");
    }

    /**
     * Returns the factor keys in priority order. A configured comma list is split and trimmed, so
     * "inv_ratetype, bill_org" gives [inv_ratetype, bill_org]. With no configuration, nine default
     * keys are used, with invoice extension keys first and bill keys last.
     */
    protected List<String> getFactorAndPriority(){
        List<String> priorityList = Lists.newArrayList();
        String factors = ErStdConfig.getInvoiceRelationItemFactor();
        if(factors == null){
            priorityList =  Arrays.asList("inv_ext_goodnames", "inv_ext_buyerorgname", "inv_ext_startcity",
                    "inv_ext_destcity","inv_invoicetype", "inv_ratetype",
                    "bill_org", "bill_applier", "bill_description");
        }else {
            priorityList = Arrays.asList(factors.split(",")).stream().
                    filter(column -> column != null).map(String::trim)
                    .collect(Collectors.toList());
        }
        log.info("映射发票信息，优先级顺序：" + priorityList);
        return priorityList;
    }

    /**
     * Builds the field list for loading relation rows from the priority keys. Any inv_ext_ key
     * pulls in the three entryentity fields once, inv_ratetype pulls in its mergecode, and every
     * other key is selected as a column of the same name. The fields rowExchangeBO always reads
     * come last. Example for expense items with [inv_ratetype, bill_org]:
     * "inv_ratetype.mergecode,bill_org,expenseitem.id, ctrlstrategy, id, modifytime, createorg,
     * relbilltype".
     */
    protected String getSelectFields(List<String> priorityList){
        String itemStr = billType.getItem();
        String mustSelectFields = itemStr + ".id, ctrlstrategy, id, modifytime, createorg, relbilltype";
        StringBuilder sb = new StringBuilder();
        Set<String> entityClumn = Sets.newHashSet("inv_ext_buyerorgname", "inv_ext_startcity", "inv_ext_destcity","inv_ext_goodnames");
        boolean isAdded = false;
        for(String clumn : priorityList){
            if(entityClumn.contains(clumn)){
                if(!isAdded){
                    sb.append("entryentity.inv_mappingtype,entryentity.invoicefactor,entryentity.mapfactor");
                    isAdded = true;
                }
            }else if(StringUtils.equals("inv_ratetype",clumn)) {
                sb.append("inv_ratetype.mergecode");
            }else {
                sb.append(clumn);
            }
            sb.append(",");
        }
        sb.append(mustSelectFields);
        return sb.toString();
    }

    /**
     * 行转快速对象
     */
    protected RelationBO rowExchangeBO(DynamicObject relationInfo,List<String> priorityList){
        // The item id and the tie-break data that mapping() uses last are read first.
        Long itemId = relationInfo.getLong(billType.getItem()+ ".id");
        RelationBO relationBO = new RelationBO(itemId,priorityList);
        //修改时间
        relationBO.setModifyTime(relationInfo.getDate("modifytime"));
        //创建组织
        relationBO.setCreateOrgId((Long)relationInfo.getDynamicObject("createorg").getPkValue());
        //来源单据类型
        relationBO.setRelbilltype(relationInfo.getString("relbilltype"));
        // Only priority keys that exist as properties on the loaded row type are copied, and only
        // as non-blank strings or non-null references, so unset factors stay absent from the
        // RelationBO.
        DataEntityPropertyCollection typColl = relationInfo.getDynamicObjectType().getProperties();
        for (String column : priorityList) {
            Object obj = typColl.get(column);
            if(obj == null){
                continue;
            }
            Object value = relationInfo.get(column);
            //对于字符串判断是否为空，对象判断是否为空
            if((value instanceof String && StringUtils.isNotBlank(value)) || (value instanceof DynamicObject && value != null)){
                relationBO.putFactorInfo(column,value);
            }
        }
        // Entry rows are grouped by invoicefactor and then by inv_mappingtype, giving one
        // InvoiceOtherMapFactor per group that holds the set of mapfactor values. Example: rows
        // (inv_ext_goodnames,0,A), (inv_ext_goodnames,0,B) and (inv_ext_goodnames,1,C) give
        // inv_ext_goodnames/0/{A,B} and inv_ext_goodnames/1/{C}.
        DynamicObjectCollection goodsInfo = relationInfo.getDynamicObjectCollection("entryentity");
        if(!goodsInfo.isEmpty()){
            Set<String> invoiceFactorSet = goodsInfo.stream().map(v -> v.getString("invoicefactor")).collect(Collectors.toSet());
            for (String invoiceFactor : invoiceFactorSet) {
                Set<String> mappingTypeList = goodsInfo.stream().filter(v-> StringUtils.equals(v.getString("invoicefactor"),invoiceFactor)).map(goods -> goods.getString("inv_mappingtype")).collect(Collectors.toSet());
                for(String mappingType : mappingTypeList){
                    Set<String> mapFactor = goodsInfo.stream().filter(v-> StringUtils.equals(v.getString("invoicefactor"),invoiceFactor)).
                            filter(goods -> StringUtils.equals(goods.getString("inv_mappingtype"), mappingType)).map(goods -> goods.getString("mapfactor")).collect(Collectors.toSet());
                    RelationBO.InvoiceOtherMapFactor invoiceOtherMapFactor = new RelationBO.InvoiceOtherMapFactor();
                    invoiceOtherMapFactor.setInvoiceFactor(invoiceFactor);
                    invoiceOtherMapFactor.setMappingType(mappingType);
                    invoiceOtherMapFactor.setMapFactor(mapFactor);
                    relationBO.getInvoiceOtherMapFactorList().add(invoiceOtherMapFactor);
                }
            }
        }

        return relationBO;
    }

    /**
     * Maps each key containing bill_ to the bill field named by the text after the first
     * underscore, so bill_org reads dataEntity org and bill_description reads description. Only
     * the second underscore-separated part is used, so a key like bill_cost_dept would read cost.
     */
    protected Map<String, Object> billFactors(List<String> priorityList) {
        Map<String, Object> billFactor = Maps.newHashMap();
        for(String billKey : priorityList) {
            if(billKey.contains("bill_")){
                String key = billKey.split("_")[1];
                billFactor.put(billKey, dataEntity.get(key));
            }
        }
        return billFactor;
    }

    /**
     * For trip bills, keeps only the ids that are enabled in er_tripexpenseitem and also appear in
     * the set held as the value of the org's base data filter. Ids failing either test are removed
     * in place.
     */
    private void tripFilter(Set<Object> itemIds){
        if(BillType.TripItem !=billType){
            return;
        }
        QFilter qf = new QFilter("id","in",itemIds);
        qf.and(new QFilter("enable","=", "1"));
        DynamicObject[] items = BusinessDataServiceHelper.load("er_tripexpenseitem", "id", new QFilter[]{qf});
        Set<Object> itemIdSet = Arrays.stream(items).map(item -> item.getPkValue()).collect(Collectors.toSet());

        // The org is non-null here, because process returns earlier when it is missing.
        DynamicObject org = dataEntity.getDynamicObject(billType.getOrgClumn());
        Long orgId = (Long)org.getPkValue();
        QFilter baseDataFilter2 = BaseDataServiceHelper.getBaseDataProFilter("er_tripexpenseitem", orgId, "id");
        Set<Long> itemIdOfBdStrategy = (Set<Long>)baseDataFilter2.getValue();
        itemIds.removeIf(v -> !(itemIdSet.contains(v) && itemIdOfBdStrategy.contains(v)));
    }

    /**
     * For expense bills other than record bills, keeps only the ids that pass three checks:
     * enabled for the bill's er_billtype in er_expenseitembill, allowed for the cost dept and org
     * by ReimBotpUtils, and usable by the org under the er_expenseitemedit base data filter.
     */
    private void filterOrgUse(Set<Object> itemIds){
        //差旅发票过滤多组织控制策略
        if(BillType.TripItem == billType){
            return;
        }

        String entryName = this.dataEntity.getDataEntityType().getName();
        // Record bills skip this filtering and keep every loaded item.
        if(StringUtils.equals(entryName,"er_expense_recordbill") || StringUtils.equals(entryName,"er_trip_recordbill")){
            return;
        }

        DynamicObject billtype = BusinessDataServiceHelper.loadSingle("er_billtype", "id", new QFilter[]{QFilter.of("number = ?", entryName)});
        // When no bill type matches the entity name, every id is dropped, so no relation row
        // survives and every invoice line ends with 0 unless a fallback applies.
        if(billtype == null){
            itemIds.clear();
            return;
        }
        QFilter qf = new QFilter("billtype", "=", billtype.get("id"));
        qf.and(new QFilter("expenseitem","in",itemIds));
        qf.and(new QFilter("enable","=", "1"));
        //2.expenseitem/costdept/org
        DynamicObject[] items = BusinessDataServiceHelper.load("er_expenseitembill", "expenseitem", new QFilter[]{qf});
        Set<Object> itemIdOfbillType = Arrays.asList(items).stream().map(v -> v.getDynamicObject("expenseitem").getPkValue()).collect(Collectors.toSet());

        DynamicObject org = dataEntity.getDynamicObject(billType.getOrgClumn());
        Long orgId = (Long)org.getPkValue();

        DynamicObject costDept = dataEntity.getDynamicObject("costdept");
        // A missing cost dept is passed on as 0.
        Long costDeptId = 0L;
        if(costDept != null){
            costDeptId = (Long)costDept.getPkValue();
        }
        Set<Object> itemIdOfCostDepts = ReimBotpUtils.getAllowUseItemsId(entryName, costDeptId, orgId);

        //基础资料过滤
        QFilter baseDataFilter2 = BaseDataServiceHelper.getBaseDataProFilter("er_expenseitemedit", orgId, "id");
        Set<Long> itemIdOfBdStrategy = (Set<Long>)baseDataFilter2.getValue();
        itemIds.removeIf(v -> !(itemIdOfbillType.contains(v) &&itemIdOfCostDepts.contains(v) && itemIdOfBdStrategy.contains(v)));
        log.info("映射发票信息，过滤后得到的费用项目：" + itemIds);
    }

    /**
     * Converts the bill's formid to the relbilltype code stored on relation rows: daily
     * reimbursement gives "1", trip gives "2" and public gives "3". Any other form keeps its
     * formid.
     */
    protected String changerEnum(){
        String key = "";
        String formid = dataEntity.getString("formid");
        if(ErEntityTypeUtils.isDailyReimburseBill(formid)){
            key = "1";
        }else if(ErEntityTypeUtils.isPublicReimburseBill(formid)){
            key = "3";
        }else if(ErEntityTypeUtils.isTripReimburseBill(formid)){
            key = "2";
        }else {
            key = formid;
        }

        return key;
    }

    /**
     * Narrows the best-ranked ties to one item id and returns 0 when nothing is found. A single
     * candidate wins outright. With several, only rows whose realMapResult() is true remain, and
     * if none do the result is 0 even though candidates existed. Among those, rows with the
     * highest getAccordWith() are kept, and remaining ties go through the creating-org and
     * bill-type filters and then modify time.
     */
    protected Long mapping(List<RelationBO> maxList, List<String> priorityList, Long orgId){
        if(maxList.isEmpty()){
            log.info("映射发票信息，未匹配到费用/差旅项目！");
            return 0L;
        }
        if(maxList.size() == 1){
            log.info("映射发票信息，单项匹配匹配成功的映射信息：" + maxList);
            return maxList.get(0).getItemId();
        }
        //完全匹配优先
        List<RelationBO> allList = maxList.stream().filter(bo -> bo.realMapResult()).collect(Collectors.toList());
        if(allList.isEmpty()){
            log.info("映射发票信息，精准匹配未匹配到费用/差旅项目！");
            return 0L;
        }
        log.info("映射发票信息，精准匹配匹配到的映射信息：" + allList);
        int accordWith = allList.stream().max((thisbo, otherbo) -> thisbo.getAccordWith() - otherbo.getAccordWith()).get().getAccordWith();
        List<RelationBO> finalList = allList.stream().filter(bo->bo.getAccordWith()== accordWith).collect(Collectors.toList());
        if(finalList.isEmpty()){
            log.info("映射发票信息，多维匹配未匹配到费用/差旅项目！");
            return 0L;
        }
        log.info("映射发票信息，最终得到的映射信息：" + finalList);
        if(finalList.size() == 1){
            return finalList.get(0).getItemId();
        }
        List<RelationBO> createOrgList = finalList.stream().filter(bo -> bo.getCreateOrgId() == orgId).collect(Collectors.toList());
        if(!createOrgList.isEmpty() && createOrgList.size() == 1){
            log.info("映射发票信息，过滤创建组织得到的映射信息：" + createOrgList);
            return createOrgList.get(0).getItemId();
        }
        // Reached only when the creating-org filter did not leave exactly one row; the bill-type
        // filter works on the whole finalList again.
        String reBillType = changerEnum();
        List<RelationBO> reBillTypeList = finalList.stream().filter(bo -> StringUtils.equals(reBillType, bo.getRelbilltype())).collect(Collectors.toList());
        if(!reBillTypeList.isEmpty() && reBillTypeList.size() == 1){
            log.info("映射发票信息，过滤单据类型得到的映射信息：" + reBillTypeList);
            return reBillTypeList.get(0).getItemId();
        }
        // Sorts newest modify time first. The sort is stable, so rows with equal times keep their
        // relation-row order.
        List<RelationBO> modifyTimeList = finalList.stream().sorted((thisbo, otherbo) -> otherbo.getModifyTime().compareTo(thisbo.getModifyTime())).collect(Collectors.toList());
        log.info("映射发票信息，过滤修改时间得到的映射信息：" + modifyTimeList);
        return modifyTimeList.get(0).getItemId();
    }
}
