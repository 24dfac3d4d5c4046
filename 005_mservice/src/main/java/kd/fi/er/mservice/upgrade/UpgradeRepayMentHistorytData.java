/*
 * Backfills source-bill fields on repayment entries whose source bill number is a single space. It
 * reads those entry ids and asks the business-flow tracker for each entry's upstream rows. Each
 * upstream row becomes an update row holding its entity number, bill id and entry ids. Bill
 * numbers are then looked up in two queries: travel-request bills in T_ER_ReqBill and all other
 * upstream bills in t_er_dailyloanbill. Each number is filled into its update row, rows whose bill
 * number is not found are dropped, and the rest go into one batch update.
 */
package kd.fi.er.mservice.upgrade;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.common.utils.Er;

import org.apache.commons.lang3.StringUtils;

public class UpgradeRepayMentHistorytData implements IUpgradeService {

    /**
     * The class name is passed as the algorithm key to each DataSet query.
     */
    private static final String ALGO = UpgradeRepayMentHistorytData.class.getName();

    @Override
	public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {  
		DBRoute dbRoute = DBRoute.of("fi");
		UpgradeResult result = new UpgradeResult();
		result.setLog("start update repmentBill history data");
		StringBuilder sb = new StringBuilder();
		sb.append(" select t2.FEntryID entryId ");
		sb.append(" from t_er_repaymentbill t1 ");
		sb.append(" inner join t_er_repaymententry t2 on t1.fid=t2.fid ");
		// Only entries whose fsourcebillno is exactly one space are picked; empty strings and
		// nulls do not match.
		sb.append(" where t2.fsourcebillno=' '");
		List<Object> entryIdList = new LinkedList<>();
		try(DataSet ds = DB.queryDataSet(ALGO,dbRoute,sb.toString());){
			for(Row row:ds) {
				entryIdList.add(row.get("entryId"));
			}
		}
		// With no candidate entries the method returns before the tracker is called.
		if(entryIdList.size() == 0) {
			result.setLog("don't have update history data");
			return result;
		}
		Long[] entryId = new Long[entryIdList.size()];
		entryIdList.toArray(entryId);
		// The returned nodes are the downstream repayment entries, and each node's getSNodes map
		// holds its upstream rows.
		List<BFRowLinkUpNode> bfRowLinkUpNodes = BFTrackerServiceHelper.loadLinkUpNodes("er_repaymentbill", "repaymententry", entryId);
		if(bfRowLinkUpNodes == null || bfRowLinkUpNodes.size() == 0) {
			result.setLog("don't hava up relation updata fail");
			return result;
		}
		Set<Long> loanBillIds = new HashSet<>();
		Set<Long> reqBillIds = new HashSet<>();
		List<Object[]> updateParamsList = new LinkedList<>();
		for(BFRowLinkUpNode upNode:bfRowLinkUpNodes) {
			Map<BFRowId, BFRowLinkUpNode> sNodes = upNode.getSNodes();
			BFRowId rowId = upNode.getRowId();
			Long downEntryId = rowId.getEntryId();
			Collection<BFRowLinkUpNode> values = sNodes.values();
			// An entry without upstream nodes only overwrites the log text and is skipped, and the
			// loop goes on with the next entry.
			if(values.isEmpty()) {
				result.setLog("don't hava up relation updata fail");
				continue;
			}
			for(BFRowLinkUpNode node:values) {
				// The slots follow the update statement's placeholders: 0 is the source entity
				// number, 1 the source bill id, 2 the bill number filled in later, 3 the source
				// entry id and 4 the repayment entry id used in the where clause.
				Object[] updateObjectParam = new Object[5];
				BFRowId up = node.getRowId();
				Long billId = up.getBillId();
				TableDefine tableDefine = EntityMetadataCache.loadTableDefine(up.getMainTableId());
				updateObjectParam[0] = tableDefine.getEntityNumber();
				updateObjectParam[1] = billId;
				updateObjectParam[3] = up.getEntryId();
				updateObjectParam[4] = downEntryId;
				// Slot 2 is not checked here because it is still empty at this point.
				if(updateObjectParam[0] == null || updateObjectParam[1] == null
					|| updateObjectParam[3] == null || updateObjectParam[4] == null) {
						continue;
					}
				updateParamsList.add(updateObjectParam);
				// Any entity other than er_tripreqbill is treated as a loan bill, so its number is
				// looked up in t_er_dailyloanbill.
				if(StringUtils.equals("er_tripreqbill", tableDefine.getEntityNumber())) {
					reqBillIds.add(billId);
				}else {
					loanBillIds.add(billId);
				}
				 
			}
		}
		Map<Long, String> loanBillIdToNumber = new HashMap<>(loanBillIds.size());
		Map<Long, String> reqBillIdToNumber = new HashMap<>(reqBillIds.size());
		if(!reqBillIds.isEmpty()) {
			sb = new StringBuilder();
			// The ids are joined with commas straight into the IN list, and the set keeps each id
			// only once.
			sb.append("select fid,fbillno from T_ER_ReqBill where fid in (").append(Er.join(reqBillIds, ","))
				.append(")");
			try(DataSet ds = DB.queryDataSet(ALGO,dbRoute,sb.toString());){
				for(Row row:ds) {
					reqBillIdToNumber.put(row.getLong("fid"), row.getString("fbillno"));
				}
			}
			
		} 
		
		if(!loanBillIds.isEmpty()) {
			sb = new StringBuilder();
			sb.append("select fid,fbillno from t_er_dailyloanbill where fid in (").append(Er.join(loanBillIds, ",")).append(")");
			try(DataSet ds = DB.queryDataSet(ALGO,dbRoute,sb.toString());){
				for(Row row:ds) {
					loanBillIdToNumber.put(row.getLong("fid"), row.getString("fbillno"));
				}
			}
		}
		List<Object[]> paramList = new LinkedList<>();
		for(int i=0;i<updateParamsList.size();i++) {
			Object[] param = updateParamsList.get(i);
			// Loan numbers are tried first and request numbers second, both keyed by the bill id
			// in slot 1. A bill id found in neither map leaves its row out.
			String billNumber = loanBillIdToNumber.get(param[1]);
			if(billNumber == null) {
				billNumber = reqBillIdToNumber.get(param[1]);
			}
			if(billNumber != null) {
				param[2] = billNumber;
				paramList.add(param);
			}
		}
		if(paramList.isEmpty()) {
			result.setLog("don't have updata bills");
			return result;
		}
		// Several upstream rows of one entry give several update rows with the same fentryid, and
		// all of them run in this one batch.
		DB.executeBatch(DBRoute.of("er"),
				"update t_er_repaymententry set fsrcbilltype=?,fsourcebillid=?, fsourcebillno=?,fsourceentryid=? where fentryid=?", paramList);
		result.setLog("updata success");
		return result;
	}
}
