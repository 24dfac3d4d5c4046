/*
 * Sends expense data syncs to one handler per reimbursement bill type, each registered in a shared
 * map keyed by form identifier. Scheduled or manual syncs start every handler as its own named
 * thread-pool task, either from a start date or over all data. After a single-bill operation, only
 * the affected bills are resynced or deleted. Progress and running state are read back from the
 * sync-time table.
 */
package kd.fi.er.business.task.report;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * @Description 同步费用数据
 */
public class SyncReimburseExpense {
	private static Log logger = LogFactory.getLog(SyncReimburseExpense.class);

	/**
	 * Shared by every method here; its key set also filters the progress query, so only registered
	 * bill types count toward the percentage.
	 */
	public static Map<String, AbstrackSyncData> billSyncDataMap = new ConcurrentHashMap<String, AbstrackSyncData>(4);
	static {
		billSyncDataMap.putIfAbsent("er_dailyreimbursebill", new DailyreimbursebillSyncData());
		billSyncDataMap.putIfAbsent("er_publicreimbursebill", new PublicreimbursebillSyncData());
		billSyncDataMap.putIfAbsent("er_tripreimbursebill", new TripreimbursebillSyncData());
	}


	/*
	  手动/定时同步增量費用报销单
	 */
	public static void syncUpdated(Date inputBeginDate) {
		sync( inputBeginDate);
	}

	/*
	  手动/定时同步全量費用报销单
	 */
	public static void syncAll() {
		sync(null);
	}

	/**
	 * A null date is passed unchanged to each handler and stands for a full sync.
	 */
	private static void sync(Date inputBeginDate) {
		for (Map.Entry<String, AbstrackSyncData> entry : billSyncDataMap.entrySet()) {
			try {
				// The task name is the class simple name plus the bill type, so each bill type
				// runs under its own task name.
				ThreadPools.executeOnce(SyncReimburseExpense.class.getSimpleName() + entry.getKey(), () -> {
					entry.getValue().sync(inputBeginDate);
				});
			} catch (Exception ex) {
				logger.error(ex.getMessage());
			}
		}
	}

	/*
	 单据操作后同步
	 操作及单据类型
	 */
	public static void syncAfterOperation(String operate, String billType, DynamicObject[] dynamicObjects) {
		if (dynamicObjects == null || dynamicObjects.length == 0) {
			return;
		}
		// 优先按账套取同步封装类,取不到再按单据类型取
		String accountId = RequestContext.get().getAccountId();
		ThreadPools.executeOnce(billType + "_" + operate, () -> {
			try {
				// Looked up by account first and by bill type second; when neither key matches,
				// the operation syncs nothing.
				AbstrackSyncData abstrackSyncData = billSyncDataMap.get(accountId);
				if (abstrackSyncData == null) {
					abstrackSyncData = billSyncDataMap.get(billType);
				}
				
				if(abstrackSyncData == null){
					return;
				}
				
				List<Long> billIds = Arrays.stream(dynamicObjects).map(e -> ErCommonUtils.getPk(e.getPkValue()))
						.collect(Collectors.toList());
				// Delete removes the stored rows for these bills; any other operation re-queries
				// just these bill ids and syncs them again, with a fresh counter starting at zero.
				if ("delete".equals(operate)) {
					abstrackSyncData.deleteOldDataByBillIds(billIds);
				} else {
					QFilter qFilter = new QFilter("id", "in", billIds.toArray(new Long[]{}));
					abstrackSyncData.syncData(billType, new QFilter[]{qFilter}, 10000L, null,
							new RefObject<AtomicInteger>(new AtomicInteger(0)));
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		});
	}

	public static Integer syncedTasksPercent() {
		DynamicObjectCollection col = QueryServiceHelper.query("er_expensedata_sync_time",
				"syncing, total", new QFilter[] {
						new QFilter("billtype", "in",  billSyncDataMap.keySet())
		});
		// Example: syncing 30 of a total 120 gives 30 * 1.0 / 120 * 100 = 25, and the int cast
		// truncates, so 119 of 120 gives 99. Equal sums, including both zero, return 100 before
		// the division, so a zero total is never divided by.
		if (col != null && col.size() != 0) {
			int syncingTotal = col.stream().mapToInt(e -> e.getInt("syncing")).sum();
			int totalTotal = col.stream().mapToInt(e -> e.getInt("total")).sum();
			if (syncingTotal == totalTotal) {
				return 100;
			}
			float f = 1.00F;
			return (int)(syncingTotal * f / totalTotal * 100.00F);
		} else {
			return 0;
		}
	}

	/**
	 * True when at least one sync-time row has billstatus "A".
	 */
	public static boolean existSyncTask() {
		QFilter[] qFilters = new QFilter[] {new QFilter("billstatus", "=", "A")};
		DynamicObjectCollection col = QueryServiceHelper.query("er_expensedata_sync_time", "id", qFilters);

		return col.size() > 0;
	}
}
