/*
 * Fills in the cost department and cost company of loan write-off rows that have no cost company
 * yet, copying both from the source expense entry each row points to. The entry method runs the
 * same procedure for three write-off tables. Rows that name their source bill type are collected
 * and updated in batches of 999. Rows with a blank type are gathered separately, given a type
 * through the bill tracking relations of the owning bill, and then updated the same way. getParams
 * groups entries by source bill type and reads the source entries' cost fields, and updateDB runs
 * the resulting batch update.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 一次性迁移历史数据
 * 通过源分录id更新核销分录的费用承担部门和公司字段
 */
public class UpgradeCostCompany2LoanCheckEntry implements IUpgradeService {

    /**
     * Batch size for both the typed and the untyped entries.
     */
    private static int max = 999;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The result level is set to warning before any table is processed.
        result.setEl("warning");
        // Each call passes the write-off table, the entity that owns it, and the column holding
        // the source entry id. It also passes a select list that aliases that table's columns to
        // the common names, and a filter for rows with no cost company.
        upgradeData(result,"t_er_pubreimwrioffdet", "er_publicreimbursebill","fsourceentryid",
            "fid as id ,FSRCBILLTYPE as srcbilltype,FSOURCEENTRYID as sourceentryid,FSOURCEBILLID as sourcebillid",
            "FCOSTCOMPANYID = 0");
        upgradeData(result,"t_er_writeoffdetail", "er_dailyreimbursebill","fsourceentryid",
            "fid as id ,FSRCBILLTYPE as srcbilltype,FSOURCEENTRYID as sourceentryid,FSOURCEBILLID as sourcebillid",
            "FCOSTCOMPANYID = 0");
        // The trip reimbursement table keeps its source entry in freqaccountentryid and its source
        // bill in floanbillid, so both are aliased to the common names.
        upgradeData(result,"t_er_reimbclearloanentry", "er_tripreimbursebill","freqaccountentryid",
            "fid as id,FSRCBILLTYPE as srcbilltype,FREQACCOUNTENTRYID as sourceentryid,FLOANBILLID as sourcebillid",
            "FCOSTCOMPANYID = 0");
        // Each upgradeData call overwrites the log, so the final log reads only success; an
        // exception from any call propagates out of this method instead of a result being
        // returned.
        result.setLog("success");
        return result;
    }

    private void upgradeData(UpgradeResult result, String tableName, String entityName,String srcEntryName,String selectFields,String filterStr){
        result.setLog(String.format("begin ： %s ",tableName));
        List<LoanCheckEntry> loancheckEntrys = Lists.newArrayListWithExpectedSize(16);
        List<LoanCheckEntry> unknowTypeloancheckEntrys = Lists.newArrayListWithExpectedSize(16);
        // The table name, the column list and the filter are formatted straight into the SQL text.
        String sql = String.format("select %s from %s where %s ",selectFields,tableName,filterStr);
        try (DataSet queryDataSet = DB.queryDataSet("fi.upgrade.reimburse.loancheck", DBRoute.of("er"), sql)) {
            while (queryDataSet.hasNext()) {
                Row next = queryDataSet.next();
                String srcbilltype = next.getString("srcbilltype");
                Long sourceentryid = next.getLong("sourceentryid");
                // A row without a source entry id cannot be matched and is dropped.
                if (sourceentryid == null || sourceentryid == 0L) {
                    continue;
                }
                if (StringUtils.isBlank(srcbilltype)) {
                    // Untyped rows use the bill-id constructor and keep the row id, which later
                    // serves as the tracking lookup key.
                    LoanCheckEntry loanCheckEntry = new LoanCheckEntry(next.getLong("sourcebillid"), sourceentryid);
                    loanCheckEntry.setFid(next.get("id"));
                    unknowTypeloancheckEntrys.add(loanCheckEntry);
                    continue;
                }
                // Typed rows resolve to the Object constructor, because a String argument does not
                // fit the Long overload.
                loancheckEntrys.add(new LoanCheckEntry(srcbilltype, sourceentryid));
                // updateDB clears the list once parameters were found, which lets the list grow
                // toward the next batch. If nothing matched, the list is cleared here as well, so
                // it never grows past 999.
                if (loancheckEntrys.size() == max ) {
                    updateDB(loancheckEntrys,tableName, srcEntryName);
                    loancheckEntrys.clear();
                }
            }
            // Flushes the last partial batch.
            updateDB(loancheckEntrys, tableName,srcEntryName);
        }catch (Exception e){
            result.setSuccess(false);
            // The error is recorded on the result and then rethrown, so the remaining tables are
            // not processed.
            result.setErrorInfo("entityName:"+e.getMessage());
            throw e;
        }
        int size = unknowTypeloancheckEntrys.size();
        int startIndex = 0;
        List<LoanCheckEntry> subList;
        // Slices the untyped entries into chunks of 999. For 2500 entries the loop handles 0 to
        // 999 and 999 to 1998, and the tail after the loop takes 1998 to 2500. With 999 or fewer
        // entries the loop does not run and the tail takes them all.
        for (int endIndex = Math.min(size, max); endIndex < size;
            endIndex = Math.min(size, endIndex + subList.size())) {
            subList = unknowTypeloancheckEntrys.subList(startIndex, endIndex);
            // process works on a copy so that removing/clearing entries does not shift the source list
            process(tableName, entityName, srcEntryName, new ArrayList<>(subList));
            startIndex += subList.size();
        }
        List<LoanCheckEntry> subList1 = unknowTypeloancheckEntrys.subList(startIndex, size);
        // The tail is passed as a view, so removals and the clear in updateDB act on the backing
        // list; nothing reads those positions afterwards.
        process(tableName, entityName, srcEntryName, subList1);
    }

    private void process(String tableName, String entityName, String srcEntryName,
        List<LoanCheckEntry> unknowTypeloancheckEntrys) {
        // The write-off row ids serve as the keys for the tracker lookup against the owning
        // entity.
        Set<Object> fids = unknowTypeloancheckEntrys.stream().map(v -> v.getFid()).collect(
            Collectors.toSet());
        Map<String, HashSet<Long>> findSourceBills = BFTrackerServiceHelper.findSourceBills(
            entityName, fids.toArray(new Long[]{}));
        Iterator<LoanCheckEntry> iterator = unknowTypeloancheckEntrys.iterator();
        while(iterator.hasNext()) {
            LoanCheckEntry loanCheckentry = iterator.next();
            // Each key is treated as a source bill type and each set as bill ids of that type; the
            // first set containing the entry's source bill id supplies its type.
            for(Map.Entry<String, HashSet<Long>> entry : findSourceBills.entrySet()) {
                if(entry.getValue().contains(loanCheckentry.getSourcebillid())) {
                    loanCheckentry.setSrcbilltype(entry.getKey());
                    break;
                }
            }
            if(loanCheckentry.getSrcbilltype() == null){
                // Entries whose source bill appears in no set are removed, so only typed entries
                // reach updateDB.
                iterator.remove();
            }
        }
        updateDB(unknowTypeloancheckEntrys, tableName, srcEntryName);
    }

    private void updateDB(List<LoanCheckEntry> sourceentryids,String tableName,String srcentryName){
        // Each parameter row sets the department and company wherever the source-entry column
        // equals the given entry id.
        String sql = String.format("update %s set fcostdeptid = ? , fcostcompanyid = ? where %s = ?",tableName,srcentryName);
        List<Object[]> params = getParams(sourceentryids);
        if(!params.isEmpty()) {
            DB.executeBatch(DBRoute.of("er"), sql, params);
            // The list is cleared only when at least one source entry was found.
            sourceentryids.clear();
        }
    }


    private List<Object[]> getParams(List<LoanCheckEntry> sourceentryids){
        List<Object[]> list = Lists.newArrayListWithExpectedSize(sourceentryids.size());
        Map<Object, Set<LoanCheckEntry>> map = sourceentryids.stream().collect(
            Collectors.groupingBy(k -> k.getSrcbilltype(),
                Collectors.mapping(v -> v, Collectors.toSet())));
        for (Map.Entry<Object, Set<LoanCheckEntry>> entry : map.entrySet()) {
            // Groups with no type, or with a type that has no entity metadata, are skipped.
            if(entry.getKey() == null ||MetadataServiceHelper.getDataEntityType(entry.getKey().toString()) == null) {
                continue;
            }
            String billType = entry.getKey().toString();
            String entryName = getEntryName(billType);
            // One query runs per bill type, filtered on the collected entry ids; the selected
            // fields come in the same order as the update's three placeholders.
            DynamicObjectCollection collection = QueryServiceHelper.query(billType,
                String.format("%s.entrycostdept as costdept ,%s.entrycostcompany as costcompany,%s.id as id",entryName,entryName,entryName),
                new QFilter[]{new QFilter(entryName+".id", "in", entry.getValue().stream().map(LoanCheckEntry::getSourceentryid).collect(Collectors.toList()))});
            for (DynamicObject dobj : collection) {
                list.add(new Object[]{dobj.get("costdept"),dobj.get("costcompany"),dobj.get("id")});
            }
        }
        return list;
    }

    private String getEntryName(String billType){
        // Trip request bills keep their cost fields on tripentry; every other type uses
        // expenseentryentity.
        if(ErEntityTypeUtils.isTripReqBill(billType)){
            return "tripentry";
        }
        return "expenseentryentity" ;
    }
    /**
     * Holds one write-off row. Typed rows carry srcbilltype and sourceentryid; untyped rows carry
     * sourcebillid, sourceentryid and fid until process sets srcbilltype.
     */
    private static class LoanCheckEntry {
        private Object srcbilltype;
        private Object sourceentryid;
        private Object sourcebillid;
        private Object fid;

        public LoanCheckEntry(Object srcbilltype, Object sourceentryid) {
            this.srcbilltype = srcbilltype;
            this.sourceentryid = sourceentryid;
        }
        public LoanCheckEntry(Long sourcebillid, Long sourceentryid) {
            this.sourcebillid = sourcebillid;
            this.sourceentryid = sourceentryid;
        }

        public Object getSrcbilltype() {
            return srcbilltype;
        }

        public Object getSourceentryid() {
            return sourceentryid;
        }

        public Object getSourcebillid() {
            return sourcebillid;
        }

        public void setSrcbilltype(Object srcbilltype) {
            this.srcbilltype = srcbilltype;
        }

        public Object getFid() {
            return fid;
        }

        public void setFid(Object fid) {
            this.fid = fid;
        }
    }

}
