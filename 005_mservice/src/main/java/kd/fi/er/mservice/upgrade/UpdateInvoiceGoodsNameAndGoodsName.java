/*
 * Fills the goods-name and tax-classification-name columns on four invoice head tables from their
 * item tables, one head/item table pair after another. Item rows are read in pages of 5000 ordered
 * by head id and grouped per head. The goods names of each head's items are joined with a
 * full-width comma, and each goods code is turned into its zh_CN tax class name through a lookup
 * on the sys route. Two instance caches, of found names and of codes with no row, are shared by
 * all pages and tables, so a code found with a name, or not found, is not queried again. Each page
 * is written back in one batch update.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.ResultSet;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

import org.apache.commons.lang3.StringUtils;

/**
 * 按发票明细回写发票头的商品名称与税收分类名称
 */
public class UpdateInvoiceGoodsNameAndGoodsName implements IUpgradeService {
    /**
     * Page size in item rows: page n covers ordered rows (n-1)*5000 up to n*5000.
     */
    private static final int INDEX_COUNT = 5000;

    /** 税分类名称缓存 */
    private Map<String, String> codeName = Maps.newHashMap();

    /** 税分类不存在 */
    private Set<String> notInTableCodeName = Sets.newHashSet();

    /**
     * Runs the four table pairs in a fixed order and, after each, logs how many head updates were
     * sent and the milliseconds since the previous stage ended; ver, iteration, dbKey and
     * sqlFileName are not used.
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog(ResManager.loadKDString("开始数据升级-->","UpdateInvoiceGoodsNameAndGoodsName_0",
                "fi-er-mservice", new Object[0]));
        Long start = System.currentTimeMillis();
        // 升级t_er_invoiceinfo
        int count = updateInfo("t_er_invoiceinfo", "t_er_invoiceitem");
        Long invoiceInfoEnd = System.currentTimeMillis();
        result.setLog(ResManager.loadKDString("升级t_er_invoiceinfo, 数量："+ count + "，时间：" + (invoiceInfoEnd - start),
                "UpdateInvoiceGoodsNameAndGoodsName_0", "fi-er-mservice", new Object[0]));

        count = updateInfo("t_er_pubreiminvoiceinfo", "t_er_pubreiminvoiceitem");
        Long pubInvoiceInfoEnd = System.currentTimeMillis();
        result.setLog(ResManager.loadKDString("升级t_er_pubreiminvoiceinfo, 数量："+ count + "，时间：" + (pubInvoiceInfoEnd - invoiceInfoEnd),
                "UpdateInvoiceGoodsNameAndGoodsName_0", "fi-er-mservice", new Object[0]));

        count = updateInfo("t_er_invoicepoolinfo", "t_er_invoicepoolitem");
        Long expensePollInvoiceInfoEnd = System.currentTimeMillis();
        result.setLog(ResManager.loadKDString("升级t_er_invoicepoolinfo, 数量："+ count + "，时间：" + (expensePollInvoiceInfoEnd - pubInvoiceInfoEnd),
                "UpdateInvoiceGoodsNameAndGoodsName_0", "fi-er-mservice", new Object[0]));

        count = updateInfo("t_er_invoiceinfocp", "t_er_invoiceitemcp");
        Long checkInvoiceInfoEnd = System.currentTimeMillis();
        result.setLog(ResManager.loadKDString("升级t_er_invoiceinfocp, 数量："+ count + "，时间：" + (checkInvoiceInfoEnd - expensePollInvoiceInfoEnd),
                "UpdateInvoiceGoodsNameAndGoodsName_0", "fi-er-mservice", new Object[0]));
        result.setLog(ResManager.loadKDString("开始数据升级 --> 成功",
                "UpdateInvoiceGoodsNameAndGoodsName_1", "fi-er-mservice", new Object[0]));

        return result;
    }

    /**
     * Walks pages from 1 upward until updateInvoiceInfo returns null, which happens only when a
     * page yields no item rows; the total adds each page's update count, so a head re-read as an
     * edge on two pages is counted on both.
     */
    private int updateInfo(String infoTable, String itemTable) {
        String invoiceInfoSelectClumn = "finvoiceheadentryid,fgoodsname,fgoodscode";
        int index = 1;
        int count = 0;
        while (true) {
            List<Object[]> args = updateInvoiceInfo(invoiceInfoSelectClumn,
                    infoTable,
                    itemTable,
                    index);
            if (args == null) {
                break;
            }
            count += args.size();
            index++;
        }
        return count;
    }


    /**
     * For index 3 the start is 10000 and the count 5000, giving "SELECT top 5000, 10000 ..." over
     * item rows with a non-zero head id, ordered by head id so consecutive pages follow each
     * other.
     */
    private String getIndex(String selectClumn, String table, int index) {
        int startIndex = (index - 1) * INDEX_COUNT;
        int endIndex = index * INDEX_COUNT;
        int count = endIndex - startIndex;
        String format = "SELECT top %s, %s  %s FROM %s t1 where finvoiceheadentryid != 0 order by finvoiceheadentryid";
        return String.format(format, count, startIndex, selectClumn, table);
    }


    private List<Object[]> updateInvoiceInfo(String invoiceInfoSelectClumn, String infoTable, String tableName, int index) {
        // fentryid on the head table is matched with the finvoiceheadentryid read from the item
        // table.
        String updateSql = "update " + infoTable + " set finvoicegoodsname = ?, finvoicealltaxcode = ? where fentryid = ?";
        String invoiceInfosql = getIndex(invoiceInfoSelectClumn, tableName, index);
        ResultHandle resultHandle = new ResultHandle();
        DB.query(DBRoute.of("er"), invoiceInfosql, resultHandle);
        List<Object[]> args = new LinkedList<>();
        Map<Long, List<ItemInfo>> invoiceItemInfo = resultHandle.getInvoiceItemInfo();
        // No grouped rows means the pages are used up; null tells updateInfo to stop.
        if (invoiceItemInfo.isEmpty()) {
            return null;
        }
        // The first and last heads of a page may have item rows on a neighbouring page, so all
        // of their item rows are read again.
        Set<Long> edgeIds = Sets.newHashSet(Collections.min(invoiceItemInfo.keySet()),
                Collections.max(invoiceItemInfo.keySet()));
        for (Long edgeId : edgeIds) {
            ResultHandle edgeHandle = new ResultHandle();
            DB.query(DBRoute.of("er"), "SELECT " + invoiceInfoSelectClumn + " FROM " + tableName
                    + " t1 where finvoiceheadentryid = ?", new Object[]{edgeId}, edgeHandle);
            // putAll replaces the page's partial item list for that head with its full list.
            invoiceItemInfo.putAll(edgeHandle.getInvoiceItemInfo());
        }
        // Keeps only codes that are neither cached with a name nor already known to be missing, so
        // only new codes reach setCodeName.
        Set<String> mergeCodeSet = invoiceItemInfo.values()
                .stream()
                .flatMap(v -> v.stream()
                        .map(a -> a.goodscode)
                        .filter(a -> codeName.get(a) == null && !notInTableCodeName.contains(a)))
                .collect(Collectors.toSet());
        if (!mergeCodeSet.isEmpty()) {
            setCodeName(mergeCodeSet);
        }
        for (Map.Entry<Long, List<ItemInfo>> entry : invoiceItemInfo.entrySet()) {
            Long invoiceEntryId = entry.getKey();
            List<ItemInfo> itemInfoList = entry.getValue();
            // Blank goods names are dropped and the rest joined with '，'; a head with none gets a
            // single space, and a result of 255 or more characters is cut to its first 255.
            String goodsName = itemInfoList.stream()
                    .map(v -> v.goodsName)
                    .filter(v -> StringUtils.isNotBlank(v))
                    .collect(Collectors.joining("，"));
            goodsName = StringUtils.isBlank(goodsName) ? " " : goodsName.length() < 255 ? goodsName : goodsName.substring(0, 255);
            // Only codes with a cached name take part, so codes without a name are left out: items
            // coded A and B with only A named give just A's name.
            String goodsCode = itemInfoList.stream()
                    .map(v -> v.goodscode)
                    .filter(v -> StringUtils.isNotBlank(v) && codeName.get(v) != null)
                    .map(v -> codeName.get(v))
                    .collect(Collectors.joining("，"));
            goodsCode = StringUtils.isBlank(goodsCode) ? " " : goodsCode.length() < 255 ? goodsCode : goodsCode.substring(0, 255);
            // A single space counts as blank, so a head whose items give neither a goods name nor
            // a tax class name is not updated; if only one is found, the other column is set to a
            // space.
            if (!StringUtils.isNotBlank(goodsName) && !StringUtils.isNotBlank(goodsCode)) {
                continue;
            }
            args.add(new Object[]{goodsName, goodsCode, invoiceEntryId});
        }

        // A page whose heads were all skipped returns an empty list, which keeps updateInfo paging
        // instead of stopping.
        if (args == null || args.isEmpty()) {
            return args;
        }
        DB.executeBatch(DBRoute.of("er"), updateSql, args);
        return args;
    }

    /**
     * Looks up names for all given codes in one IN query and stores them in codeName; single
     * quotes inside a code are doubled before quoting, so {A, B} becomes 'A','B'. Codes with no
     * returned row then go to notInTableCodeName: if only A comes back, B is recorded as missing.
     */
    private void setCodeName(Set<String> mergeCodeSet) {
        String selectCodeSql = "select a.fmergecode,b.fname from t_er_taxclasscode a LEFT join t_er_taxclasscode_l b on a.fid = b.fid " +
                "where b.flocaleid = 'zh_CN' and a.fmergecode in (%s)";
        String param = "'" + StringUtils.join(mergeCodeSet.stream()
                .map(code -> StringUtils.replace(code, "'", "''"))
                .collect(Collectors.toList()), "','") + "'";
        selectCodeSql = String.format(selectCodeSql, param);
        DB.query(DBRoute.of("sys"), selectCodeSql, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                while (resultSet.next()) {
                    codeName.put(resultSet.getString("fmergecode"), resultSet.getString("fname"));
                }
                return null;
            }
        });
        notInTableCodeName.addAll(mergeCodeSet);
        notInTableCodeName.removeAll(codeName.keySet());
    }

    /**
     * Groups item rows by head id, keeping each head's rows in result order. The map is built anew
     * on every handle call and is null until the query has run, so getInvoiceItemInfo must be read
     * after DB.query.
     */
    public static class ResultHandle implements ResultSetHandler {
        private Map<Long, List<ItemInfo>> invoiceItemInfo;

        @Override
        public Object handle(ResultSet resultSet) throws Exception {
            invoiceItemInfo = Maps.newHashMap();
            while (resultSet.next()) {
                Long invoiceEntryId = resultSet.getLong("finvoiceheadentryid");
                String goodsName = resultSet.getString("fgoodsname");
                String goodscode = resultSet.getString("fgoodscode");

                ItemInfo info = new ItemInfo(goodsName, goodscode);
                List<ItemInfo> itemInfo = invoiceItemInfo.get(invoiceEntryId);
                if (itemInfo == null) {
                    itemInfo = Lists.newArrayList();
                    invoiceItemInfo.put(invoiceEntryId, itemInfo);
                }
                itemInfo.add(info);
            }
            return null;
        }

        public Map<Long, List<ItemInfo>> getInvoiceItemInfo() {
            return invoiceItemInfo;
        }
    }


    /**
     * One item row's goods name and goods code; either may be null.
     */
    public static class ItemInfo {
        String goodsName;
        String goodscode;

        public ItemInfo(String goodsName, String goodscode) {
            this.goodsName = goodsName;
            this.goodscode = goodscode;
        }
    }
}
