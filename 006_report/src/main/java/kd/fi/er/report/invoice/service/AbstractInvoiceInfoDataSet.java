/*
 * Builds the invoice report rows for one bill type by combining invoices already stored in
 * er_invoiceinforptbill, which are joined to their bills, with invoices read from the bill's own
 * invoice entries for bills not in that store, and then attaching voucher data. getDataSet drives
 * the whole flow. Each filter list comes from report filter items through getQFilter and
 * constructFilter, and every query runs under algoKey. Subclasses change the select SQL and filter
 * lists by overriding the protected hooks. Permitted organizations are cached per appId in the
 * permOrgMap given to the constructor.
 */
package kd.fi.er.report.invoice.service;

import com.google.common.collect.Lists;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.ErPermissionServiceHelper;
import kd.fi.er.report.invoice.service.util.InvoiceRptSQL;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据发票信息取数
 */
public abstract class AbstractInvoiceInfoDataSet {
    /**
     * Key passed to every queryDataSet call in this class.
     */
    public static final String algoKey = "kd.fi.er.report.invoice.service.dataset";

    private static Log logger = LogFactory.getLog(AbstractInvoiceInfoDataSet.class);

    //报销单等单据类型
    private String billType;
    /**
     * 权限内的组织
     */
    private Map<String, Set<Long>> permOrgMap = null;

    @Deprecated
    protected AbstractInvoiceInfoDataSet(String billType){
        this.billType = billType;
    }

    /**
     * The map is kept by reference, not copied, so sets cached by getOrgListWithQueryPerm are
     * visible to the caller and to any other instance built with the same map.
     */
    protected AbstractInvoiceInfoDataSet(String billType, Map<String, Set<Long>> permOrgMap){
        this.billType = billType;
        this.permOrgMap = permOrgMap;
    }

    /**
     * History invoices are read first, and their bill numbers limit the history bill query and are
     * excluded from the main query, so each bill's invoices come from only one of the two sources
     * before the union.
     */
    public DataSet getDataSet(FilterInfo filterInfo) {
        // 历史单据条件过滤
        List<QFilter> historyInvoiceInfoFilter = getHistoryInfoFilter(filterInfo, getBillType());
        // 查询历史单据的发票
        DataSet historyInvoiceInfoSet = QueryServiceHelper.queryDataSet(algoKey, "er_invoiceinforptbill",
            getHistoryInvoiceSelectFieldsSQL(), historyInvoiceInfoFilter.toArray(new QFilter[] {}), null);

        // Every occurrence of the text billtype is replaced, so the column becomes a constant:
        // with billType X it reads 'X' as billtype.
        String billSelectSQL = getHistoryBillSelectFieldsSQL().replace("billtype", String.format("'%s' as billtype", billType));
        // 使用发票集计单号 来过滤单据
        Object[] historyBills = mapValCollects2List(historyInvoiceInfoSet, "excelbillno");
        // historyBills holds the excelbillno of each history invoice row, read from a copy of the
        // set so it can still be joined below; a bill with several invoices appears several times.
        QFilter billNoFilter = new QFilter("billno", "in", historyBills);
        // The list returned here must be mutable because the bill number filter is appended to it.
        List<QFilter> historyBillInfoFilters = getHistoryBillInfoFilter(filterInfo);
        // 加上单号过滤
        addList(historyBillInfoFilters, billNoFilter);
        // 获取对应的历史单据，关联发票集计单获取组织、单据日期、单据创建人等信息
        DataSet historyBillDataSet = QueryServiceHelper.queryDataSet(algoKey, billType,
            billSelectSQL, historyBillInfoFilters.toArray(new QFilter[] {}), null);
        // 历史单据关联发票生成完整字段的dataset结构(使用发票集计单的字段生成)
        DataSet historyDataSet = historyInvoiceInfoSet.join(historyBillDataSet, JoinType.INNER)
                .on("excelbillno", "billno").select(InvoiceRptSQL.joinSelectFields).finish();
        // 查询未在rpt单据中存储的发票
        DataSet mainDataSet = getMainDataSet(filterInfo, historyBills);
        // 获得所有发票的信息
        DataSet result = historyDataSet.union(mainDataSet);
        // Voucher data is looked up for the ids of all rows, history and main alike.
        DataSet dapDataSet = getDapDataSet(filterInfo, result);

        // Field names are taken before the voucher join so the select keeps exactly the union's
        // columns plus the six voucher columns.
        List<String> fields = Stream.of(result.getRowMeta().getFields()).map(Field::getName).collect(Collectors.toList());

        JoinType dapJoinType = JoinType.LEFT;
        // LEFT keeps every invoice row and leaves voucher columns empty where nothing matched;
        // RIGHT, used only with a voucher number or date filter and no "is null" condition, lets
        // the filtered vouchers decide which bills remain.
        if (getDapFilter(filterInfo).isEmpty() || orLogic(filterInfo)) {
            dapJoinType = JoinType.LEFT;
        }
        else {
            dapJoinType = JoinType.RIGHT;
        }

        // A bill linked to several vouchers yields one row per voucher.
        DataSet finish = result.join(dapDataSet, dapJoinType).on("id", "sourcebillid").
            select(fields.toArray(new String[0]),
                new String[] { "voucherdate", "vouchercode", "vouchertype", "vouchercreator", "voucherid", "voucherinfo" })
            .finish();

        // The fallback runs only when a bill of this type has its own vouchercode property.
        if (existExt(finish)) {
            // Rows that found a voucher through the tracker keep it; the rest take voucher values
            // from the bill header instead.
            DataSet ret1 = finish.filter("vouchercode is not null");
            DataSet ret2 = finish.filter("vouchercode is null");

            DataSet dapDataSetByBill = getDapDataSetByBillInfo(filterInfo, ret2);
            // The bill query names its id fid, so the right side's key differs from the left
            // side's id.
            finish = ret1.union(ret2.join(dapDataSetByBill, JoinType.LEFT).on("id", "fid").
                select(fields.toArray(new String[0]),
                    new String[] { "voucherdate", "vouchercode", "vouchertype", "vouchercreator", "voucherid", "voucherinfo" })
                .finish());
        }

        // The invoice source filter is applied in memory to the finished rows through its string
        // form, not in any query.
        QFilter invoiceItemQF = getQFilter(filterInfo, "custominvoicefrom", "invoicefrom");
        if(invoiceItemQF != null){
            finish = finish.filter(invoiceItemQF.toString());
        }
        return finish;
    }

    /** 支持二开，判断单据体字段是否存在 */
    private boolean existExt(DataSet result) {
        // Iterates a copy so the caller's set is not consumed. Rows with a null id are skipped,
        // the first bill whose type has a vouchercode property returns true, and an empty set
        // returns false.
        DataSet copy = result.copy();
        while (copy.hasNext()) {
            Row next = copy.next();
            Object id = next.get("id");
            if (id == null) {
                continue;
            }

            DynamicObject loadSingleFromCache = BusinessDataServiceHelper.loadSingleFromCache(id, billType, "vouchercode");
            if (loadSingleFromCache != null && loadSingleFromCache.getDynamicObjectType().getProperties().get("vouchercode") != null) {
                return true;
            }
        }
        return false;
    }

    /** 支持二开，直接从单据头取凭证号 */
    private DataSet getDapDataSetByBillInfo(FilterInfo filterInfo, DataSet resultDataSet) {
        DataSet filterDs = resultDataSet.copy();
        Object[] ids = mapValCollects2List(filterDs, "id");
        // Constant 0 and ' ' columns fill the voucher fields the bill header lacks, so these rows
        // match the six voucher columns selected in getDataSet; the date uses the same yyyy-MM-dd
        // format as the gl_voucher query.
        DataSet billInfoDs = QueryServiceHelper.queryDataSet(algoKey, billType,
                "id as fid,to_char(voucherdate,'yyyy-MM-dd') as voucherdate,vouchercode, 0 as voucherid, 0 as vouchertype, 0 as vouchercreator, ' ' as voucherinfo",
                new QFilter[] { new QFilter("id", "in", ids) }, null);

        return billInfoDs;
    }

    /**
     * 获取凭证dataset
     * @param filterInfo
     * @param resultDataSet
     * @return
     */
    private DataSet getDapDataSet(FilterInfo filterInfo, DataSet resultDataSet) {
        // Ids come from every result row, so nulls and duplicates pass into the in filter.
        Object[] ids = mapValCollects2List(resultDataSet, "id");
        // getDapFilter builds a new list on each call, so adding the id filter here does not
        // affect the emptiness check in getDataSet.
        List<QFilter> dapFilter = getDapFilter(filterInfo);
        // 获取单据关联的凭证数据
        DataSet relationDs = QueryServiceHelper.queryDataSet(algoKey, "ai_daptracker",
            "sourcebillid,voucherid", new QFilter[] { new QFilter("sourcebillid", "in", ids) }, null);
        Object[] voucherIds = mapValCollects2List(relationDs, "voucherid");
        dapFilter.add(new QFilter("id", "in", voucherIds));
        // 获取凭证信息
        DataSet voucherDs = QueryServiceHelper.queryDataSet(algoKey, "gl_voucher",
            "billno, to_char(bookeddate,'yyyy-MM-dd') as voucherdate,id,vouchertype.id,vouchertype.name,creator.id,creator.name",
            dapFilter.toArray(new QFilter[] {}), null);

        // voucherinfo joins type name, voucher number and creator name with dashes, e.g. type A,
        // number 0001 and creator B give A-0001-B.
        JoinDataSet result = relationDs.join(voucherDs).on("voucherid", "id").select(
            new String[] { "sourcebillid", "voucherid", "billno as vouchercode", "vouchertype.id as vouchertype",
                    "creator.id as vouchercreator", "voucherdate",
                    "vouchertype.name + '-'+ billno +'-' +creator.name as voucherinfo" });
        return result.finish();
    }

    /**
     * Only voucher number and booking date are filtered; an empty list makes getDataSet keep every
     * invoice through a LEFT join.
     */
    private List<QFilter> getDapFilter(FilterInfo filterInfo) {
        List<QFilter> list = Lists.newArrayList();
        addList(list, getQFilter(filterInfo, "customvouchercode", "billno"));
        addList(list, getQFilter(filterInfo, "customvoucherdate", "bookeddate"));
        return list;
    }

    /**
     * 历史单据条件
     * @param filterInfo
     * @return
     */
    protected List<QFilter> getHistoryBillInfoFilter(FilterInfo filterInfo) {
        // Returns a fresh mutable list because getDataSet appends the bill number filter to it.
        List<QFilter> list = Lists.newArrayList();
        addBillCommonFilter(filterInfo, list);
        return list;
    }

    /**
     * Maps report filter items to bill fields. Cost company goes through getMainOrgFilter so
     * permitted organizations apply when no cost company is chosen.
     */
    protected void addBillCommonFilter(FilterInfo filterInfo, List<QFilter> list) {
        addList(list, getMainOrgFilter(filterInfo, "customcostcompany.id", "costcompany.id"));
        addList(list, getQFilter(filterInfo, "customcompany.id", "company.id"));
        addList(list, getQFilter(filterInfo, "custombillno", "billno"));
        addList(list, getQFilter(filterInfo, "custombizdate", "bizdate"));
        addList(list, getQFilter(filterInfo, "customauditdate", "auditdate"));
        addList(list, getQFilter(filterInfo, "customapplier.id", "applier.id"));
        addList(list, getQFilter(filterInfo, "custombillstatus", "billstatus"));
    }

    /**
     * 获取主单据查询权限
     * @param filterInfo
     * @param propName
     * @param filterPropName
     * @return
     */
    protected QFilter getMainOrgFilter(FilterInfo filterInfo, String propName, String filterPropName) {
        // Without a cost company item, including its .name fallback, the filter defaults to the
        // organizations the user may query.
        QFilter costcompanyFilter = getQFilter(filterInfo, propName, filterPropName);
        if (costcompanyFilter == null) {
            // 默认应用id
            String appId = "em";
            // 当前报表已有appId过滤继续使用
            FilterItemInfo appFilter = filterInfo.getFilterItem("appId");
            // An appId item on the report replaces the default, and a blank value falls back to
            // em.
            if (appFilter != null) {
                appId = (String) appFilter.getValue();
            }
            appId = StringUtils.defaultIfBlank(appId, "em");
            Set<Long> permOrgs = getOrgListWithQueryPerm(appId);
            costcompanyFilter = new QFilter(filterPropName, "in", permOrgs);
        }
        return costcompanyFilter;
    }

    /**增加缓存 - 以appId为key保存权限内组织*/
    private Set<Long> getOrgListWithQueryPerm(String appId) {
        // The whole check and fill runs under the map's lock, so other threads sharing the map
        // wait and then see the filled set rather than fetching it again.
        synchronized (permOrgMap) {
            Set<Long> permOrgs = permOrgMap.get(appId);
            if (permOrgs == null) {
                permOrgs = new HashSet<>();
                permOrgMap.put(appId, permOrgs);
                permOrgs.addAll(ErPermissionServiceHelper.getOrgListWithQueryPerm(appId, "er_invoiceinfo_query"));
            }
            return permOrgs;
        }
    }

    /**
     * 历史发票信息筛选条件
     * @param filterInfo
     * @param billType
     * @return
     */
    protected List<QFilter> getHistoryInfoFilter(FilterInfo filterInfo, String billType) {
        // These fields are columns of the stored rpt rows, and the bill type selects which bills'
        // invoices are read.
        List<QFilter> list = Lists.newArrayList();
        addList(list, new QFilter("billtype", "=", billType));
        addList(list, getQFilter(filterInfo, "custominvoicetype", "invoicetype"));
        addList(list, getQFilter(filterInfo, "custominvoicedate", "invoicedate"));
        addList(list, getQFilter(filterInfo, "custominvoicecode", "invoicecode"));
        addList(list, getQFilter(filterInfo, "custominvoiceno", "invoiceno"));
        addList(list, getQFilter(filterInfo, "customtotalamount", "totalamount"));
        addList(list, getQFilter(filterInfo, "customtaxrate_invoice", "taxrate_invoice"));
        addList(list, getQFilter(filterInfo, "customtaxamount_invoice", "taxamount_invoice"));
        addList(list, getQFilter(filterInfo, "customcount", "count"));
        addList(list, getQFilter(filterInfo, "customgoodsname", "goodsname"));
        addList(list, getQFilter(filterInfo, "custompassengername", "passengername"));
        addList(list, getQFilter(filterInfo, "custombuyerorgname", "buyerorgname"));
        addList(list, getQFilter(filterInfo, "custommakeoutcompname", "makeoutcompname"));
        addList(list, getQFilter(filterInfo, "customoffset_invoice", "offset_invoice"));
        addList(list, getQFilter(filterInfo, "customoffsetamount", "offsetamount"));
        // A validation status filter cannot be applied to stored rows, so any such item adds an
        // always-false condition that removes every history invoice; the main query applies it
        // instead.
        if (getQFilter(filterInfo, "customie_validatest", "invoiceentry.ie_validatest") != null) {
            addList(list, QFilter.of("1!=1"));
        }
        return list;
    }

    /**
     * Accepts null so getQFilter results can be passed straight in.
     */
    protected static void addList(List<QFilter> list, QFilter qFilter) {
        if (qFilter != null) {
            list.add(qFilter);
        }
    }

    /**
     * 获取未同步到rpt的单据发票信息
     * @param filterInfo
     * @param historyBills
     * @return
     */
    protected DataSet getMainDataSet(FilterInfo filterInfo, Object[] historyBills) {
        // Reads invoice entries of bills whose numbers are not among historyBills.
        QFilter[] commonFilters = getMainDataSetFilter(filterInfo, historyBills).toArray(new QFilter[] {});
        String mainSelectFieldSQL = getMainSelectFieldsSQL().replace("billtype", String.format("'%s' as billtype", billType));
        DataSet mainDataSet = QueryServiceHelper.queryDataSet(algoKey, billType, mainSelectFieldSQL, commonFilters, null);
        
        // The item query is limited to the ids of bills already found in mainDataSet.
        QFilter[] invocieItemFilters = getInvoiceItemsFilter(filterInfo, mainDataSet).toArray(new QFilter[] {});
        JoinType joinType = JoinType.LEFT;
        // With a goods name filter and no "is null" condition, RIGHT lets the filtered items
        // decide which invoices remain; LEFT keeps every invoice and leaves goodsname empty where
        // no item matched.
        if (filterInfo.getFilterItems("customgoodsname") != null) {
            if (orLogic(filterInfo)) {
                joinType = JoinType.LEFT;
            }
            else {
                joinType = JoinType.RIGHT;
            }
        }

        // Items are grouped by invoice head entry, and minP over seq leaves one goodsname for each
        // invoice.
        DataSet invoiceItemDs = QueryServiceHelper
            .queryDataSet(algoKey, billType,
                "invoiceitementry.invoiceheadentryid,invoiceitementry.goodsname as goodsname,invoiceitementry.seq", invocieItemFilters, null)
            .groupBy(new String[] { "invoiceitementry.invoiceheadentryid" }).minP("invoiceitementry.seq", "goodsname").finish();

        return mainDataSet.join(invoiceItemDs, joinType).on("invoiceentry.id", "invoiceitementry.invoiceheadentryid")
            .select(InvoiceRptSQL.joinSelectFields).finish();
    }

    /**
     * 货物名称过滤，使用已过滤的单据id集合
     * @param filterInfo
     * @param mainDataSet
     * @return
     */
    protected List<QFilter> getInvoiceItemsFilter(FilterInfo filterInfo, DataSet mainDataSet) {
        // The id filter is always added, even when mainDataSet has no rows.
        List<QFilter> list = Lists.newArrayList();
        // 根据已过滤单据去查询发票明细里面的货物名称
        list.add(new QFilter("id", "in", mapValCollects2List(mainDataSet, "id")));

        if (filterInfo.getFilterItems("customgoodsname") != null) {
            addList(list, getQFilter(filterInfo, "customgoodsname", "invoiceitementry.goodsname"));
        }
        return list;
    }

    /**
     * 未在rpt存储的发票集中
     * @param filterInfo
     * @param historyBills
     * @return
     */
    protected List<QFilter> getMainDataSetFilter(FilterInfo filterInfo, Object[] historyBills) {
        // Only invoice entries with an invoice code are read. Goods name is not filtered here but
        // through the item join in getMainDataSet.
        List<QFilter> list = Lists.newArrayList();
        addList(list, QFilter.isNotNull("invoiceentry.invoicecode"));
        addList(list, getQFilter(filterInfo, "custominvoicedate", "invoiceentry.invoiceDate"));
        addList(list, getQFilter(filterInfo, "custominvoicetype", "invoiceentry.invoicetype"));
        addList(list, getQFilter(filterInfo, "custominvoicecode", "invoiceentry.invoicecode"));
        addList(list, getQFilter(filterInfo, "custominvoiceno", "invoiceentry.invoiceno"));
        addList(list, getQFilter(filterInfo, "customtotalamount", "invoiceentry.totalamount"));
        addList(list, getQFilter(filterInfo, "customtaxrate_invoice", "invoiceentry.taxrate_invoice"));
        addList(list, getQFilter(filterInfo, "customtaxamount_invoice", "invoiceentry.taxamount_invoice"));
        addList(list, getQFilter(filterInfo, "customcount", "invoiceentry.count"));
        addList(list, getQFilter(filterInfo, "custompassengername", "invoiceentry.passengername"));
        addList(list, getQFilter(filterInfo, "custombuyerorgname", "invoiceentry.buyerorgname"));
        addList(list, getQFilter(filterInfo, "custommakeoutcompname", "invoiceentry.makeoutcompname"));
        addList(list, getQFilter(filterInfo, "customoffset_invoice", "invoiceentry.offset_invoice"));
        addList(list, getQFilter(filterInfo, "customie_validatest", "invoiceentry.ie_validatest"));
        // 排除rpt单据中存在的
        addList(list, new QFilter("billno", "not in", historyBills));
        addBillCommonFilter(filterInfo, list);
        return list;
    }

    /**
     * 获取报表过滤条件
     * @param filterInfo
     * @param propName
     * @param filterPropName
     * @return
     */
    protected static QFilter getQFilter(FilterInfo filterInfo, String propName, String filterPropName) {
        // When an .id property has no filter items, the .name variant is tried: customcompany.id
        // with company.id becomes customcompany.name with company.name.
        QFilter ret = constructFilter(filterInfo, propName, filterPropName);
        if (propName.endsWith(".id") && ret == null) {
            propName = propName.replace(".id", ".name");
            filterPropName = filterPropName.replace(".id", ".name");
            ret = constructFilter(filterInfo, propName, filterPropName);
        }
        return ret;
    }

    /**
     * Each filter item becomes one condition with its own compare type and value. The conditions
     * are joined with OR when orLogic holds and with AND otherwise, and the result is null when
     * there are no items.
     */
    private static QFilter constructFilter(FilterInfo filterInfo, String propName, String filterPropName) {
        QFilter ret = null;
        boolean or = orLogic(filterInfo);
        List<FilterItemInfo> filterItemInfos = filterInfo.getFilterItems(propName);
        if (filterItemInfos != null && filterItemInfos.size() > 0) {
            Iterator<FilterItemInfo> iterator = filterItemInfos.iterator();
            while (iterator.hasNext()) {
                FilterItemInfo filterItemInfo = iterator.next();
                QFilter qFilter = new QFilter(filterPropName, filterItemInfo.getCompareType(), filterItemInfo.getValue());
                if (or) {
                    ret = ret == null ? qFilter : ret.or(qFilter);
                }
                else {
                    ret = ret == null ? qFilter : ret.and(qFilter);
                }
            }
        }
        return ret;

    }

    /**
     * The test reads the string form of the whole filter, so one "is null" condition anywhere
     * switches every combination in this class to OR and makes both join choices LEFT.
     */
    protected static boolean orLogic(FilterInfo filterInfo) {
        // 判断条件中是否存在 “为 null”
        return filterInfo.toString().indexOf("is null") != -1;
    }

    public String getBillType() {
        return billType;
    }

    /**
     * Reads a copy so the caller's set stays usable; nulls and duplicates are kept in row order.
     */
    protected Object[] mapValCollects2List(DataSet dataSet, String key) {
        List<Object> list = Lists.newArrayList();
        Iterator<Row> iterator = dataSet.copy().iterator();
        while (iterator.hasNext()) {
            Row row = iterator.next();
            list.add(row.get(key));
        }
        return list.toArray();
    }

    protected String getHistoryInvoiceSelectFieldsSQL() {
        return InvoiceRptSQL.historyInvoiceSelectFieldsSQL;
    }

    /**
     * The returned text goes through the billtype replacement in getDataSet.
     */
    protected String getHistoryBillSelectFieldsSQL() {
        return InvoiceRptSQL.historyBillSelectFieldsSQL;
    }

    /**
     * The returned text goes through the billtype replacement in getMainDataSet.
     */
    protected String getMainSelectFieldsSQL() {
        return InvoiceRptSQL.mainSelectFieldsSQL;
    }

}
