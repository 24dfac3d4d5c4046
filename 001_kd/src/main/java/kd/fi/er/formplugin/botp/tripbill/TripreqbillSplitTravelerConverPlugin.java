/*
 * Converts travel requests so that each traveler gets a separate reimbursement trip row. For each
 * target bill it loads the distinct source bills sorted by primary key and copies mulwayto onto
 * the target trip entries. It then checks that the target rows and the flattened source trip
 * entries match in number, splits the rows by traveler, and only then builds order entries through
 * genOrderEntrys. Orders are therefore matched against the single-traveler rows. A count mismatch
 * aborts the conversion with an IndexOutOfBoundsException.
 */
package kd.fi.er.formplugin.botp.tripbill;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.TripReimburseServiceHelper;
import kd.fi.er.business.utils.BillRelateUtils;

/**
 * 出差申请单下推报销单：按行程人员拆分行程行，每个人员一行
 */
public class TripreqbillSplitTravelerConverPlugin extends TripreqbillToTripreimbursebillConverPlugin {

	private static final Log logger = LogFactory.getLog(TripreqbillSplitTravelerConverPlugin.class);

	@Override
	public void afterFieldMapping(AfterFieldMappingEventArgs e) {
		super.afterFieldMapping(e);
		String targetEntityNumber = getTgtMainType().getName();
		ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
		Map<String, DynamicProperty> srcfldPro = e.getFldProperties();

		for (ExtendedDataEntity billDataEntity : billDataEntitys) {
			List<DynamicObject> convertSourceBillRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");

			DynamicObject targetBill = billDataEntity.getDataEntity();
			DynamicObjectCollection targetTripEntrys = targetBill.getDynamicObjectCollection("tripentry");
			Object[] sourceBillPks = convertSourceBillRows.stream().map(r -> srcfldPro.get("id").getValue(r))
					.distinct().toArray();
			// Sorting by primary key ascending fixes the order of the source bills, and so the
			// order in which their trip entries are flattened; the key must be a Long or the cast
			// fails.
			DynamicObject[] sourceSortedBillCollection = Arrays
					.stream(BusinessDataServiceHelper.load(sourceBillPks, getSrcMainType()))
					.sorted(((a, b) -> {
						Long aTripentrysourceid = (Long) a.getPkValue();
						Long bTripentrysourceid = (Long) b.getPkValue();
						if (aTripentrysourceid.compareTo(bTripentrysourceid) < 0) {
							return -1;
						} else if (aTripentrysourceid.compareTo(bTripentrysourceid) > 0) {
							return 1;
						} else {
							// Reached only for equal keys, where compareTo gives 0.
							return aTripentrysourceid.compareTo(bTripentrysourceid);
						}
					})).collect(Collectors.toList()).toArray(new DynamicObject[] {});

			BillRelateUtils.getTargetTripentryMulFieldKeyInfoMutiBOTP("mulwayto", sourceSortedBillCollection,
					getSrcMainType(), getTgtMainType(), targetBill);

			logger.info("initMappingTargetTripEntrysData(sourceBillCollection, targetTripEntrys)开始执行！！！");
			initMappingTargetTripEntrysData(sourceSortedBillCollection, targetTripEntrys);

			genOrderEntrys(billDataEntity, e.getFldProperties(), targetBill);
		}

	}

	protected void initMappingTargetTripEntrysData(DynamicObject[] sourceBills,
			DynamicObjectCollection targetTripEntrys) throws IndexOutOfBoundsException {
		// Flattens the trip entries of all source bills in bill order; two bills with 2 and 3 trip
		// entries give 5 rows, and that must equal the target row count.
		List<DynamicObject> flatTripEntryEntity = Arrays.stream(sourceBills)
				.flatMap(l -> l.getDynamicObjectCollection("tripentry").stream()).collect(Collectors.toList());

		if (targetTripEntrys.size() == flatTripEntryEntity.size()) {
			// The target rows are adjusted before the split, and again after the clones are added
			// at the end.
			TripReimburseServiceHelper.adjuestTripEntrys(targetTripEntrys);
			maniputlateMappingTargetTripEntrysData(flatTripEntryEntity, targetTripEntrys);
			logger.info("maniputlateMappingTargetTripEntrysData执行完毕，调整行程完毕！");
		} else {
			logger.info("数组不相等！\ntargetTripEntrys.size()!=flatTripEntryEntity.size()" + "targetTripEntrys.size():"
					+ targetTripEntrys.size() + "\nflatTripEntryEntity.size()" + flatTripEntryEntity.size());

			// The message is loaded from resources and formatted with both sizes, so the mismatch
			// shows in the error as well as in the log.
			throw new IndexOutOfBoundsException(String.format(ResManager.loadKDString("数组不相等！\n%1$s %2$s %3$s %4$s ",
					"TripreqbillSplitTravelerConverPlugin_3", "fi-er-formplugin", new Object[0]),
					"targetTripEntrys.size()!=flatTripEntryEntity.size();targetTripEntrys.size():",
					targetTripEntrys.size(), "; flatTripEntryEntity.size()", flatTripEntryEntity.size()));
		}
	}

	protected void maniputlateMappingTargetTripEntrysData(List<DynamicObject> flatTripEntryEntity,
			DynamicObjectCollection targetTripEntrys) {

		// Source trip entries are ordered by their own primary key, and the i-th of them is paired
		// with the i-th target row.
		List<DynamicObject> sortedflatTripEntryEntity = flatTripEntryEntity.stream().sorted(((a, b) -> {
			Long aTripentrysourceid = (Long) a.getPkValue();
			Long bTripentrysourceid = (Long) b.getPkValue();
			if (aTripentrysourceid.compareTo(bTripentrysourceid) < 0) {
				return -1;
			} else if (aTripentrysourceid.compareTo(bTripentrysourceid) > 0) {
				return 1;
			} else {
				return aTripentrysourceid.compareTo(bTripentrysourceid);
			}
		})).collect(Collectors.toList());

		logger.info("maniputlateMappingTargetTripEntrysData已经开始执行");

		// Clones are appended to the end of targetTripEntrys, so indices below the source count
		// still reach the original rows while the collection grows.
		for (int i = 0; i < sortedflatTripEntryEntity.size(); i++) {
			DynamicObject sourceTripEntry = sortedflatTripEntryEntity.get(i);
			DynamicObject targetTripEntry = targetTripEntrys.get(i);
			DynamicObjectCollection travelers = sourceTripEntry.getDynamicObjectCollection("travelers");

			// Rows whose source entry has no travelers are left unchanged.
			if (travelers != null && travelers.size() > 0) {
				// 第二个及以后的人员各复制一行行程
				for (int travelerIndex = 1; travelerIndex < travelers.size(); travelerIndex++) {
					// For travelers [A, B, C], two clones are made carrying B and C, and the
					// original row keeps A below.
					DynamicObject cloneTargetTripEntry = (DynamicObject) OrmUtils.clone(targetTripEntry, false, true);
					// The clone takes the source trip id from the original row, so genOrderEntrys
					// groups it with the same trip's orders.
					cloneTargetTripEntry.set("tripentrysourceid",
							targetTripEntry.getLong("tripentrysourceid"));
					DynamicObject nextTraveler = (DynamicObject) travelers.get(travelerIndex).get("fbasedataid");
					DynamicObjectCollection nextTravelerSet = BillRelateUtils
							.generateMultiPropValue(cloneTargetTripEntry, null, "travelers", nextTraveler);
					cloneTargetTripEntry.set("travelers", nextTravelerSet);

					targetTripEntrys.add(cloneTargetTripEntry);
				}

				DynamicObject firstTraveler = (DynamicObject) travelers.get(0).get("fbasedataid");
				if (firstTraveler != null) {
					DynamicObjectCollection firstTravelerSet = BillRelateUtils.generateMultiPropValue(targetTripEntry,
							null, "travelers", firstTraveler);

					targetTripEntry.set("travelers", firstTravelerSet);
				}
			}
		}

		// Adjusted once more now that the appended clones are part of the collection.
		TripReimburseServiceHelper.adjuestTripEntrys(targetTripEntrys);
	}

}
