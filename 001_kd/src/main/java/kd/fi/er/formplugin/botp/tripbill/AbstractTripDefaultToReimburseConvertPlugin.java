/*
 * Fills reimbursement trip entries with default expense detail rows during a trip bill push. For
 * each source row it reloads the source bill's trip entries. From the company's default items and
 * each entry's vehicles it builds an item list per source trip entry. It then adds one detail row
 * per item under the target trip entry at the same index. Target trip entry i is paired with
 * source row i, so ConvertSource order and target tripentry order must agree. Each detail row
 * takes currency, rate, quote type and dates from its trip entry, while offset, tax rate, day
 * counts and the default mark come from the item and company settings.
 */
package kd.fi.er.formplugin.botp.tripbill;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.TripExpenseItemServiceHelper;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements only the entry hook; query fields, write-off ids and header flags come from the base
 * class.
 */
public class AbstractTripDefaultToReimburseConvertPlugin extends AbstractTripBillToReimburseBotpPlugin {

    private static final Log logger = LogFactory.getLog(AbstractTripDefaultToReimburseConvertPlugin.class);


    /**
     * A source bill contributing several rows is reloaded, and its item map rebuilt, once per row.
     * Only the item list of the row's own tripentry.id is used.
     */
    @Override
    protected void initDefaultTargetEntryData(DynamicObject targetBill, final Map<String, DynamicProperty> srcfldPro, List<DynamicObject> convertSourceBillRows, Map<String, Object> targetBillIdMap) {
        Long time = System.currentTimeMillis();
        // 将行程添加到报销单默认行上
        Long companyId = ErCommonUtils.getPk(targetBill.getDynamicObject("company"));
        // 初始化费用类型
        for (int i = 0; i < convertSourceBillRows.size(); i++) {

            // Loads by primary key, restricted to id and the trip entry columns read below.
            DynamicObject sourceBillDynamicObject = BusinessDataServiceHelper.loadSingle(srcfldPro.get("id").getValue(convertSourceBillRows.get(i)), this.getSrcMainType().getName(),
                    "id,tripentry.id,tripentry.vehicle,tripentry.vehicles,tripentry.travelers,tripentry.mulwayto");

            Map<String, List<DynamicObject>> tripExpenseItemMap = getTripExpenseItemInfosMap(companyId, sourceBillDynamicObject);

            Long tripentrysourceid = (Long) srcfldPro.get("tripentry.id").getValue(convertSourceBillRows.get(i));
            initDefaultTargetEntryData(tripExpenseItemMap, targetBill, tripentrysourceid, i);
        }
        logger.info("AbstractTripDefaultToReimburseConvertPlugin.initDefaultTargetEntryData 出差申请单下推耗费 {}",
                System.currentTimeMillis() - time);

    }

    /**
     * Keys are the source trip entry pks as strings, matching the String.valueOf lookup in the
     * private overload. Vehicles are split on commas with blank parts dropped, so "a,,b" becomes
     * [a, b]. An entry id already in the map is not recomputed.
     */
    protected Map<String, List<DynamicObject>> getTripExpenseItemInfosMap(Long companyId, DynamicObject sourceBillDynamicObject) {
        Map<String, List<DynamicObject>> tripExpenseItemMap = new HashMap<>();
        DynamicObjectCollection sourceTripEntrys = sourceBillDynamicObject.getDynamicObjectCollection("tripentry");
        for (int i = 0; i < sourceTripEntrys.size(); i++) {
            DynamicObject sourceTripEntry = sourceTripEntrys.get(i);
            String vehicles = sourceTripEntry.getString("vehicles");
            String sourceTripEntryId = String.valueOf(sourceTripEntry.getPkValue());
            if (tripExpenseItemMap.get(sourceTripEntryId) == null) {
                List<String> collect = Arrays.stream(vehicles.split(",")).filter(e -> StringUtils.isNotBlank(e)).collect(Collectors.toList());
                List<DynamicObject> tripExpenseItemInfos = getDefaultExpenseItems(companyId, collect);
                tripExpenseItemMap.put(sourceTripEntryId, tripExpenseItemInfos);
            }
        }
        return tripExpenseItemMap;
    }

    /**
     * Single-vehicle form of the list variant below. With defaults [A, B], a vehicle item C gives
     * [C, A, B], and a vehicle item B gives [B, A].
     */
    private List<DynamicObject> getDefaultExpenseItems(Long companyId, String vehicle) {
        List<DynamicObject> tripExpenseItems = CoreBaseBillServiceHelper.getTripExpenseItems(companyId);
        // Indexes every company trip item by pk so that the id returned for a vehicle can be
        // turned back into its item; an id not among them is ignored.
        Map<Object, DynamicObject> tripExpItemMaps = tripExpenseItems.stream().filter(e -> e != null).collect(Collectors.toMap(DataEntityBase::getPkValue, e -> e));
        List<DynamicObject> defaultList = tripExpenseItems.stream().filter(item -> item.getBoolean("isdefault") == Boolean.TRUE).collect(Collectors.toList());

        //如果开启出行工具对应费用项，添加对应费用项目
        String needCarryVehicle = (String) ErCommonUtils.getEMParameter(companyId, "needcarryvehicle");
        if (null != needCarryVehicle && needCarryVehicle.equals("1")) {
            //查询公司  满足要求的费用项目
            Long vehicleItem = TripExpenseItemServiceHelper.getSingleTripExpItemByCompanyAndVehicle(companyId,vehicle);
            DynamicObject vehicleExpenseItem = tripExpItemMaps.get(vehicleItem);
            if (vehicleExpenseItem != null) {
                defaultList.remove(vehicleExpenseItem);
                defaultList.add(0, vehicleExpenseItem);
            }

        }
        return defaultList;
    }

    /**
     * Each vehicle in turn moves its item to the front, so the last vehicle's item ends up first.
     * For example, vehicles [a, b] with items Ia and Ib over defaults [D] give [Ib, Ia, D].
     * Removing before inserting keeps an item that is both a default and vehicle-matched from
     * appearing twice.
     */
    private List<DynamicObject> getDefaultExpenseItems(Long companyId, List<String> vehicles) {
        List<DynamicObject> tripExpenseItems = CoreBaseBillServiceHelper.getTripExpenseItems(companyId);
        Map<Object, DynamicObject> tripExpItemMaps = tripExpenseItems.stream().filter(e -> e != null).collect(Collectors.toMap(DataEntityBase::getPkValue, e -> e));
        List<DynamicObject> defaultList = tripExpenseItems.stream().filter(item -> item.getBoolean("isdefault") == Boolean.TRUE).collect(Collectors.toList());

        //如果开启出行工具对应费用项，添加对应费用项目
        String needCarryVehicle = (String) ErCommonUtils.getEMParameter(companyId, "needcarryvehicle");
        // Only the exact string "1" enables vehicle matching; null or any other value leaves just
        // the default items.
        if (null != needCarryVehicle && needCarryVehicle.equals("1")) {
            //查询公司  满足要求的费用项目
            for (int i = 0; i < vehicles.size(); i++) {
                String vehicle = vehicles.get(i);
                Long vehicleItem = TripExpenseItemServiceHelper.getSingleTripExpItemByCompanyAndVehicle(companyId,vehicle);
                DynamicObject vehicleExpenseItem = tripExpItemMaps.get(vehicleItem);
                if (vehicleExpenseItem != null) {
                    defaultList.remove(vehicleExpenseItem);
                    defaultList.add(0, vehicleExpenseItem);
                }
            }
        }
        return defaultList;
    }

    /**
     * The target tripentry collection must have a row at index.
     */
    private void initDefaultTargetEntryData(Map<String, List<DynamicObject>> tripExpenseItemMap, DynamicObject targetBill, Long tripentrysourceid, int index) {
        DynamicObjectCollection targetTripEntrys = targetBill.getDynamicObjectCollection("tripentry");
        DynamicObject targetTripEntry = targetTripEntrys.get(index);
        Long companyId = ErCommonUtils.getPk(targetBill.get("company"));
        DynamicObject to = targetTripEntry.getDynamicObject("to");
        // The trip area is resolved before the item lookup, so it is set even when the method
        // returns early below; if no area is found, the field is left unchanged.
        if (null!=to) {
            Long toCityId = (Long) to.getPkValue();
            IErTripStdService stdService = new ErTripStdServiceImp();
            DynamicObject tripArea = stdService.getTripAreaByCityIdAndCompanyId(toCityId, companyId);
            if (tripArea != null) {
                targetTripEntry.set("tripentryarea", tripArea);
            }
        }

        Long currencyId = ErCommonUtils.getPk(targetBill.get("currency"));
        // This is the id of the item tied to the entry's own vehicle; the detail row for that item
        // gets isdefault.
        Long currentTripEntryTripItemId = TripExpenseItemServiceHelper.getSingleTripExpItemByCompanyAndVehicle(companyId,targetTripEntry.getString("vehicle"));
        Date startDate = (Date) targetTripEntry.get("startdate");
        Date endDate = (Date) targetTripEntry.get("enddate");
        Long tirpCurrencyId = ErCommonUtils.getPk(targetTripEntry.get("tripcurrency"));
        DynamicObjectCollection entryentitys = targetTripEntry.getDynamicObjectCollection("entryentity");
        List<DynamicObject> tripExpenseItemInfos = tripExpenseItemMap.get(String.valueOf(tripentrysourceid));
        // No item list for this source entry means no detail rows are added.
        if (tripExpenseItemInfos == null) {
            return;
        }
        boolean configOffset = SystemParamterUtil.manuallyaddexpenseoffset(companyId);
        boolean isOrgOffset = InvoiceOffsetUtils.deductibleOfTaxPayer(targetBill);
        // Offset requires both the company setting and the taxpayer check, and each row still also
        // needs its item's isoffset.
        configOffset = configOffset && isOrgOffset;
        // Sequence numbers restart for each trip entry, so three items give seq 1, 2 and 3.
        Integer entrySeq = 0;
        for (DynamicObject tripExpenseItemInfo : tripExpenseItemInfos) {
            DynamicObject entry = entryentitys.addNew();
            entry.set("expenseitem_id", tripExpenseItemInfo.getPkValue());
            entry.set("exchangerate", targetTripEntry.getBigDecimal("tripexchangerate"));
            entry.set("entrycurrency", targetTripEntry.getDynamicObject("tripcurrency"));
            entry.set("detailquotetype", (String) targetTripEntry.get("tripquotetype"));

            // Set only when the trip currency is present and differs from the header currency.
            if (tirpCurrencyId != null && tirpCurrencyId.compareTo(currencyId) != 0) {
                entry.set("isMulticurrency", Boolean.TRUE);
            }
            entry.set("pic", tripExpenseItemInfo.get("expenseitemicon"));
            entry.set("offset", configOffset && tripExpenseItemInfo.getBoolean("isoffset"));
            entry.set("taxrate", tripExpenseItemInfo.get("taxrate"));
            entry.set("seq", entrySeq = entrySeq + 1);
            entry.set("daycount", targetTripEntry.get("tripday"));
            // daycount copies the trip day count, while caldaycount is derived from the dates:
            // live days by default, or the company's subsidy days when the item's attribute is
            // "1".
            BigDecimal calDaycount = CommonServiceHelper.getLiveDaysByDate(startDate, endDate);
            if (tripExpenseItemInfo.getString("attribute").equals("1")) {
                calDaycount = CommonServiceHelper.getSubsidyDaysByDate(startDate, endDate,companyId);
            }
            entry.set("caldaycount", calDaycount);
            entry.set("trip2startdate", startDate);
            entry.set("trip2enddate", endDate);
            if (Objects.equals(tripExpenseItemInfo.getPkValue(), currentTripEntryTripItemId)){
                entry.set("isdefault", Boolean.TRUE);
            }
            // Every added row is tagged ItemFrom.Manual, with settlementtype fixed to "1".
            entry.set("itemfrom", ItemFrom.Manual.getValue());
            entry.set("settlementtype", "1");
        }
    }
}
