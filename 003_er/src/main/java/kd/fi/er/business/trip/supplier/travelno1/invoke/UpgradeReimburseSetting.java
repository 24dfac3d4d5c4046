/*
 * Backfills er_reimbursesetting from bos_user, giving each user the reimbursement level that
 * er_reimbursesetting_rel holds for that user and the company of the user's department. executeSq
 * finds the lowest and highest user id, cuts that range into ten id filters and runs each one on
 * the thread pool. Each task pages through its slice with syncData, and update passes each id to
 * updateReimburselevel. A CountDownLatch sized to the slice count lets the caller wait for every
 * task when waitEnd is true.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.threads.ThreadPools;

public class UpgradeReimburseSetting {

	private static Log logger = LogFactory.getLog(UpgradeReimburseSetting.class);
	
	private static String bos_user = "bos_user";
	
	public UpgradeResult executeSq(boolean waitEnd) {
		
		UpgradeResult result = new UpgradeResult();
		
		// Stays null when the metadata lookup throws, and then the whole backfill is skipped.
		MainEntityType mainEntityType = null;
		try {
			mainEntityType = EntityMetadataCache.getDataEntityType("er_reimbursesetting");
		} catch (Exception e) {
			//表不存在
			result.setLog(e.getMessage());
		}
		if(mainEntityType != null) {
			ORM orm = ORM.create();
			//获取表最小值
			DataSet dataSet = orm.queryDataSet(UpgradeReimburseSetting.class.getName(), bos_user, "id", new QFilter[] {}, "id", 0, 1);
			// Ascending order with offset 0 and limit 1 gives the smallest id; the descending
			// query below gives the largest.
			Long min = dataSet.iterator().next().getLong("id");
			//获取表最大值
			dataSet = orm.queryDataSet(UpgradeReimburseSetting.class.getName(), bos_user, "id", new QFilter[] {}, "id desc ", 0, 1);
			Long max = dataSet.iterator().next().getLong("id");
			
			//切分ID
			List<QFilter> list = splitById("id", min, max, 10L);
			// Each task counts down after the catch, so the count still drops when syncData threw
			// and await returns once all slices end.
			CountDownLatch countDownLatch = new CountDownLatch(list.size());
			for (QFilter qFilter : list) {
				ThreadPools.executeOnce("UpgradeReimburseSetting", new Runnable() {
					@Override
					public void run() {
						try {
							// Each task starts its own offset at 0 because offsets count only the
							// rows its own filter matches; pages hold 10000 ids.
							syncData(new QFilter[] {qFilter}, new RefObject<>(new AtomicLong(0)), 10000L);
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}
						countDownLatch.countDown();
					}
				});
			}
			// With waitEnd false the method returns while tasks may still run.
			if(waitEnd) {
				try {
					countDownLatch.await();
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		result.setLog("finished");
		return result;
	}
	
	/**
	 * Recurses while a page comes back full, so a slice of 25000 ids reads pages at offsets 0,
	 * 10000 and 20000 and stops after the third returns 5000 rows; update advances the offset.
	 */
	public static void syncData(QFilter[] qFilters, RefObject<AtomicLong> from, Long length) {
		ORM orm = ORM.create();
		DataSet dataSet = orm.queryDataSet(UpgradeReimburseSetting.class.getName() + "." + from.getValue().get(), bos_user, "id", qFilters, "id", from.getValue().intValue(), length.intValue());
		if (update(dataSet, length.intValue(), from)) {
			syncData(qFilters, from, length);
		}
	}

	/**
	 * Counts failed ids too, so the offset still moves past them; a slice whose size is an exact
	 * multiple of length ends with one extra empty read.
	 */
	private static boolean update(DataSet dataSet, int length, RefObject<AtomicLong> refObject) {
		Iterator<Row> iterator = dataSet.iterator();
		int i = 0;
		while (iterator.hasNext()) {
			try {
				updateReimburselevel((iterator.next().getLong("id")));
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			i++;
		}
		refObject.getValue().addAndGet(i);
		dataSet.close();
		return i >= length;
	}
	
	/**
	 * Writes only when the user has a department, the department resolves to a company and a rel
	 * row exists; the setting row uses the user id as its own id, updated if present, created
	 * otherwise.
	 */
	private static void updateReimburselevel(Long user)
	{
		Map<String, Object> userMap=getUserMap(user);
		DynamicObject dept=(DynamicObject) userMap.get("org");
		if(dept!=null) {
			Long deptId=(Long) dept.getPkValue();
			Map<String, Object> companyByOrg=OrgUnitServiceHelper.getCompanyfromOrg(deptId);
			Long companyId=(Long) companyByOrg.get("id");
			if(companyId!=null) {
				QFilter f1=new QFilter("user","=",user);
				QFilter f2=new QFilter("company","=",companyId);
				f1.and(f2);
				DynamicObject relOb=BusinessDataServiceHelper.loadSingleFromCache("er_reimbursesetting_rel","reimburselevel", new QFilter[]{f1});	
				if(relOb!=null) {
					Long lvId=getPk(relOb.get("reimburselevel"));
					QFilter userFilter=new QFilter("id", "=", user);
					DynamicObject relUserOb=BusinessDataServiceHelper.loadSingle("er_reimbursesetting","reimburselevel", new QFilter[]{userFilter});
					if(relUserOb==null) {
						relUserOb=new DynamicObject(EntityMetadataCache.getDataEntityType("er_reimbursesetting"));
					}
					relUserOb.set("reimburselevel", lvId);
					relUserOb.set("id", user);
					SaveServiceHelper.save(new DynamicObject[]{relUserOb});
				}
			}
		}
	}
	/**
	 * An unknown user gives an empty map, so the caller finds no org; when every job entry is
	 * part-time, the last entry's position and department remain.
	 */
	private static Map<String, Object> getUserMap(Long userId) {
        Map<String, Object> resultMap = new HashMap<>();
        DynamicObject user = getUser(userId);
        if (user == null) {
            return resultMap;
        }
        resultMap.put("tel", user.get("phone"));
        resultMap.put("name", user.get("name"));
        resultMap.put("number", user.get("number"));
        DynamicObjectCollection userEntrys = user.getDynamicObjectCollection("entryentity");
        for (DynamicObject userEntry : userEntrys) {
            boolean isPartjob = userEntry.getBoolean("ispartjob");
            resultMap.put("applierpositionstr", userEntry.getString("position"));
            DynamicObject dept = userEntry.getDynamicObject("dpt");
            resultMap.put("org",dept);
            // stop at the first non-part-time job
            if (!isPartjob) {
                break;
            }
        }
        return resultMap;
    }
	private static DynamicObject getUser(Long userId)
    {
    	QFilter qFilter = new QFilter("id", "=", userId);
        QFilter[] qFilters = {qFilter};
        String selectFields = "id,name,email,number,phone,entryentity.id,entryentity.position,entryentity.dpt,entryentity.ispartjob";
        return BusinessDataServiceHelper.loadSingleFromCache("bos_user", selectFields, qFilters);
    }
	/**
	 * A loaded object gives its primary key, an Integer is widened, and any other value, null
	 * included, gives null.
	 */
	private static Long getPk(Object entity){
        if(entity instanceof DynamicObject){
            return (Long) ((DynamicObject)entity).getPkValue();
        }else if(entity instanceof Long){
            return (Long)entity;
        }else if(entity instanceof Integer){
            return Long.valueOf(entity.toString());
        }else{
            return null;
        }
    }
	
	/**
	 * Width d = (max - min) / n, and the last slice takes the remainder up to and including max;
	 * for min 100, max 1005, n 10, d is 90, giving [100,190) … [910,1005]. When max - min is below
	 * n, d is 0 and only the last slice matches rows.
	 */
	protected static List<QFilter> splitById(String field, Long min, Long max, Long n) {
		long d = (max-min)/n;
		List<QFilter> list = new ArrayList<>(2);
		for(int i =0;i<n;i++) {
			QFilter qFilterOne = null;
			if(i>0 && i<n-1) {
				qFilterOne = new QFilter(field,">=",min+i*d );
				qFilterOne.and(field,"<",min+(i+1)*d);
			}else if(i==0) {
				qFilterOne = new QFilter(field,">=",min);
				qFilterOne.and(field,"<",min+(i+1)*d);
			}else if(i==n-1) {
				qFilterOne = new QFilter(field,">=",min+i*d);
				qFilterOne.and(field,"<=",max);
			}
			list.add(qFilterOne);
		}
		return list;
	}
}
