/*
 * Converts expense-pool records into a grid-style trip reimbursement bill.
 * afterBuildQueryParemeter asks the framework to load extra source fields, so that the
 * field-property map passed to afterFieldMapping can read them. afterFieldMapping handles each
 * target bill in turn. It assigns missing row ids and clears expense items that are not valid for
 * the bill. On push it also fills the header and a single trip row. It then appends one detail row
 * per source record under that trip row, with multi-select data and a source link, and finally
 * pairs invoice rows with detail rows. Source records are changed in place before rows are built,
 * so later steps read the changed values.
 */
package kd.fi.er.formplugin.pool.botp;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.ConvertOpType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.pool.ExpensePoolUtil;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 费用池单据转行程报销单（网格风格）
 *
 */
public class ExpensePoolConvertTripGridStylePlugin extends AbstractConvertPlugIn {

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        // Each added field becomes a key in the field-property map. getValueByConvert returns null
        // for any field that was not added here.
        super.afterBuildQueryParemeter(e);
        e.addSrcField("formgroup");//表单分组
        e.addSrcField("startdate");
        e.addSrcField("tripfrom");
        e.addSrcField("tripto");
        e.addSrcField("tripcheckindate");
        e.addSrcField("tripdeparturedate");
        e.addSrcField("tripcityfield");
        e.addSrcField("expenseitem.attribute");
        e.addSrcField("formid");
        e.addSrcField("happendate");
        e.addSrcField("currency");
        e.addSrcField("applier");
        e.addSrcField("costdept");
        e.addSrcField("costcompany");
        e.addSrcField("bdproject");
        e.addSrcField("expenseitem");
        e.addSrcField("expenseitemedit");
        e.addSrcField("triparea");
        e.addSrcField("tripmulseatgrade");
        e.addSrcField("trip2mulwayto");
        e.addSrcField("description");
        e.addSrcField("descriptiondescription");
        e.addSrcField("id");
        e.addSrcField("invoiceno_entry");
        e.addSrcField("expenseamount");
        e.addSrcField("taxrate");
        e.addSrcField("orientryamount");
        e.addSrcField("taxamount");
        e.addSrcField("airportconstructionfee");
        e.addSrcField("org");
        e.addSrcField("company");
        e.addSrcField("applierpositionstr");
        e.addSrcField("tel");
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String targetEntityNumber = getTgtMainType().getName();

        Map<String, DynamicProperty> fldProperties = e.getFldProperties();

        // Each call returns the data entities of one level of the target: the bills, detail rows,
        // invoice rows and invoice item rows.
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        ExtendedDataEntity[] targetItemEntrys = e.getTargetExtDataEntitySet().FindByEntityKey("entryentity");
        ExtendedDataEntity[] invoiceEntry = e.getTargetExtDataEntitySet().FindByEntityKey("invoiceentry");
        ExtendedDataEntity[] targetInvoiceItemEntry = e.getTargetExtDataEntitySet().FindByEntityKey("invoiceitementry");

        // Rows without a primary key get one here. genInvoiceRelation later reads getPkValue of
        // the invoice rows, and it needs these ids to be set.
        setAndGetSelectedRowEntryId(billDataEntitys);
        setAndGetSelectedRowEntryId(targetItemEntrys);
        setAndGetSelectedRowEntryId(invoiceEntry);
        setAndGetSelectedRowEntryId(targetInvoiceItemEntry);

        // 一次性申请所有明细行的id
        long idCount = Arrays.stream(billDataEntitys).flatMap(billDataEntity -> ((List<DynamicObject>) billDataEntity.getValue("ConvertSource")).stream()).count();
        // One id is fetched per source record across all bills, matching the one detail row added
        // per record below. idIndex keeps running across bills: with 3 and 2 records the second
        // bill uses ids[3] and ids[4].
        long[] ids = DB.genLongIds("t_er_reimburseentry", (int) idCount);

        int idIndex = 0;
        for(ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject targetBill = billDataEntity.getDataEntity();//行程报销单
            targetBill.getDataEntityState().setPushChanged(true);
            //源单据集合
            List<DynamicObject> srcBills = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");

            DynamicObjectCollection targetTripEntrys = targetBill.getDynamicObjectCollection("tripentry");
            //参与转单的费用项
            Set<Long> expenseItemId = srcBills.stream().map(record -> ((Long) fldProperties.get("expenseitem").getValue(record))).filter(item -> item != null).collect(Collectors.toSet());
            //对转单日期的一些预处理
            ExpensePoolUtil.convertPreHandleDate(srcBills, fldProperties);
            //将无效的费用项置空
            Set<Long> validateItem = ExpensePoolUtil.validateTripExpenseitem(targetBill.getLong(getEntryIdName("company")), expenseItemId);
            // Records whose expense item is not in the set valid for the bill's company get it
            // cleared. initEntryEntity then writes a null expense item and treats the trip cities
            // as for a missing item.
            srcBills.stream().filter(record -> fldProperties.get("expenseitem").getValue(record) != null && !validateItem.contains(fldProperties.get("expenseitem").getValue(record)))
                    .forEach(record -> fldProperties.get("expenseitem").setValue(record, null));

            // Only a push rebuilds the header and the trip row. Other operation types keep the
            // mapped tripentry, trimmed below.
            if(this.getOpType() == ConvertOpType.Push) {
                initHeadData(targetBill, fldProperties, srcBills);

                //tripentry_entity仅有一个行
                targetTripEntrys.clear();
                DynamicObject tripEntry = targetTripEntrys.addNew();
                tripEntry.set("seq", 1);

                // The first source record decides the trip expense item. It is checked against
                // that record's company and cost department for the trip reimbursement bill.
                Object item = fldProperties.get("expenseitemedit").getValue(srcBills.get(0));
                //检查费用项是否有效的
                boolean isValid = ExpensePoolUtil.validExpenseItem(item,
                        ((Long) fldProperties.get("company").getValue(srcBills.get(0))),
                        (Long) fldProperties.get("costdept").getValue(srcBills.get(0)),
                        "er_tripreimbursebill");
                //行程报销单上费用项应该填充费用池赋予的费用项目组第一条记录的费用项目
                tripEntry.set("tripexpenseitem_id", (isValid ? item : null));
                // The header item copies the trip row's value, so it is null whenever the check
                // failed.
                targetBill.set("headexpenseitem_id", tripEntry.get("tripexpenseitem_id"));  //表头费用项目默认取分组第一条记录的费用项目
            }

            // Keeps only a row with seq 1. The loop below appends to get(0), so such a row must
            // exist at this point.
            targetTripEntrys.removeIf(row -> row.get("seq") == null || row.getInt("seq") > 1);

            // 席别、多路线的多选基础资料从费用池附表中查询
            Map<Long, List<Long>> allRecordSeatGrade = findMulBaseData(srcBills, fldProperties, "tripmulseatgrade", "t_er_poolmulseatgrade", "fid", new String[] {"fbasedataid"});
            // Both maps are keyed by the pool row id stored in the record's field. Each value
            // lists the base-data ids read from the attachment table.
            Map<Long, List<Long>> allRecordMulWayTo = findMulBaseData(srcBills, fldProperties, "trip2mulwayto", "t_er_pooltrip2mulwayto", "fid", new String[] {"fbasedataid"});

            //费用承担展示方式为1时，将行程明细中的费用承担部门和费用承担公司设置为表头的值
            if (ErCommonUtils.getExpenseAssumeShowTypes(targetBill.getLong("company_id")) == 1) {
                // Show type 1 overwrites every record's cost department and company with the
                // header values. The detail rows built from these records therefore all carry the
                // header values.
                srcBills.stream().forEach(record -> {
                    fldProperties.get("costdept").setValue(record,
                            targetBill.get(getEntryIdName("costdept")));
                    fldProperties.get("costcompany").setValue(record, targetBill.get(getEntryIdName("costcompany")));
                });

            }
            //循环赋值
            for(DynamicObject record : srcBills) {
                // Every source record yields exactly one detail row under the single trip row.
                DynamicObject newRow = targetTripEntrys.get(0).getDynamicObjectCollection("entryentity").addNew();

                initEntryEntity(fldProperties, record, newRow);

                /** 设置出差人 */
                setMulBaseData(fldProperties, targetTripEntrys.get(0), record, "trip2travelers", "applier", newRow, null);
                /** 设置席别和多路线的多选基础资料 */
                setMulBaseData(fldProperties, targetTripEntrys.get(0), record, "mulseatgrade", "tripmulseatgrade", newRow, allRecordSeatGrade);
                setMulBaseData(fldProperties, targetTripEntrys.get(0), record, "trip2mulwayto", "trip2mulwayto", newRow, allRecordMulWayTo);

                //手动设置多个子单据体的行Id
                newRow.set("id", ids[idIndex++]);
                // seq equals the collection size after addNew, giving 1, 2, 3… in record order.
                newRow.set("seq", targetTripEntrys.get(0).getDynamicObjectCollection("entryentity").size());

                //生成关联关系
                DynamicObjectCollection entry_lk = newRow.getDynamicObjectCollection("entryentity_lk");
                DynamicObject linkRow = new DynamicObject(entry_lk.getDynamicObjectType());
                // The same table id is loaded on each iteration. It identifies the expense record
                // bill as the link source table.
                Long sourceTableId = EntityMetadataCache.loadTableDefine("er_expense_recordbill", "er_expense_recordbill").getTableId();
                linkRow.set("seq", 1);
                linkRow.set("entryentity_lk_stableid", sourceTableId);//源单表id
                // Both the source bill id and the source row id are set to the record's id.
                linkRow.set("entryentity_lk_sbillid", fldProperties.get("id").getValue(record));//源单据id
                linkRow.set("entryentity_lk_sid", fldProperties.get("id").getValue(record));//源单据id
                entry_lk.add(linkRow);
            }
            //生成发票与费用明细的关联
            genInvoiceRelation(targetBill);
        }
    }

    /**
     * 初始化头部字段的值
     */
    protected void initHeadData(DynamicObject targetBill, Map<String, DynamicProperty> srcfldPro, List<DynamicObject> srcBills) {
        // The creator is the current request user. Every other header value comes from the first
        // source record.
        long currUserId = RequestContext.get().getCurrUserId();

        targetBill.set(getEntryIdName("applier"), getValueByConvert("applier", srcfldPro, srcBills.get(0)));
        targetBill.set("tel", getValueByConvert("tel", srcfldPro, srcBills.get(0)));//电话
        targetBill.set("applierpositionstr", getValueByConvert("applierpositionstr", srcfldPro, srcBills.get(0)));
        targetBill.set(getEntryIdName("org"), getValueByConvert("org", srcfldPro, srcBills.get(0)));//所属组织
        targetBill.set(getEntryIdName("company"), getValueByConvert("company", srcfldPro, srcBills.get(0)));//归属公司

        targetBill.set(getEntryIdName("costdept"), getValueByConvert("costdept", srcfldPro, srcBills.get(0)));
        targetBill.set(getEntryIdName("costcompany"), getValueByConvert("costcompany", srcfldPro, srcBills.get(0)));

        // The header currency is the base currency resolved from the bill's company and cost
        // company. It is not taken from the records.
        Long currencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(targetBill.get(getEntryIdName("company")), targetBill.get(getEntryIdName("costcompany")));
        targetBill.set(getEntryIdName("currency"), currencyId);//币种
        targetBill.set(getEntryIdName("creator"), currUserId);
        targetBill.set("billstatus", "A");

        // Collects distinct appliers. Records with appliers A, A, B give a size of 2, so
        // istravelers becomes true.
        Set<Long> applierSet = srcBills.stream().map(record -> ErCommonUtils.getPk(srcfldPro.get("applier").getValue(record))).collect(Collectors.toSet());
        Set<Long> currencySet = srcBills.stream().map(record -> ErCommonUtils.getPk(srcfldPro.get("currency").getValue(record))).collect(Collectors.toSet());
        // Adding the header currency means one record in a different currency gives a size of 2
        // and turns iscurrency on.
        currencySet.add(ErCommonUtils.getPk(targetBill.get(getEntryIdName("currency"))));

        targetBill.set("istravelers", applierSet.size() > 1);//共享出差人
        String isgetaccountcurrency = "0";
        if (getEntryIdName("company") != null) {
            isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency(targetBill.getLong(getEntryIdName("company")));
        }
        // iscurrency is also forced on by initCurrency() or by a company parameter value of "1".
        targetBill.set("iscurrency", currencySet.size() > 1 || CommonServiceHelper.initCurrency() || StringUtils.equals("1", isgetaccountcurrency));
        // 若出差多人启用开启，默认勾选多人报销单
        boolean ismultravelers = SystemParamterUtil.getIsMulTravelers(targetBill.getLong(getEntryIdName("company")));
        // ismultravelers is turned on by the company parameter or by shared travellers.
        targetBill.set("ismultravelers", ismultravelers || targetBill.getBoolean("istravelers"));//开启多人报销启用参数，则默认勾选，同时加上兼容共享出差人的情况
        targetBill.set("headproject_id", srcfldPro.get("bdproject").getValue(srcBills.get(0)));//项目
        targetBill.set("billkind", "1");
    }

    /**
     * 初始化字段的值
     */
    protected void initEntryEntity(Map<String, DynamicProperty> srcfldPro, DynamicObject record, DynamicObject newRow) {
        // Source cost department and company go to the trip-specific fields of the detail row.
        newRow.set(getEntryIdName("travelcostdept"), getValueByConvert("costdept", srcfldPro, record));
        newRow.set(getEntryIdName("travelcostcompany"), getValueByConvert("costcompany", srcfldPro, record));
        newRow.set(getEntryIdName("expenseitem"), getValueByConvert("expenseitem", srcfldPro, record));
        newRow.set("trip2startdate", getValueByConvert("tripcheckindate", srcfldPro, record));
        newRow.set("trip2enddate", getValueByConvert("tripdeparturedate", srcfldPro, record));
        newRow.set("comment", getValueByConvert("description", srcfldPro, record));//备注

        // The day count is computed from the two dates just set from check-in and departure. It is
        // stored as a BigDecimal.
        Long dayCount = CommonServiceHelper.calcDays(newRow.getDate("trip2startdate"), newRow.getDate("trip2enddate"));
        newRow.set("daycount", BigDecimal.valueOf(dayCount));

        DynamicObject item = null;
        if (getValueByConvert("expenseitem", srcfldPro, record) != null){
            // Only id and attribute are loaded, from the cache.
            item = BusinessDataServiceHelper.loadSingleFromCache(
                    "er_tripexpenseitem",
                    "id,attribute",    // 直接返回所需要的字段值，避免第二次查询db
                    new QFilter[] {new QFilter("id", "=", (Long) getValueByConvert("expenseitem", srcfldPro, record))});
        }

        // With no item, or an attribute of "0", "1", "5" or "6", the record's tripfrom and tripto
        // are both overwritten with tripcityfield. The trip2from and trip2to lines below then show
        // the same city. Other attributes keep the record's own from and to.
        if (item == null ||
                StringUtils.equalsAny(item.getString("attribute"),"0","1","5","6")){
            srcfldPro.get("tripfrom").setValue(record, getValueByConvert("tripcityfield", srcfldPro, record));
            srcfldPro.get("tripto").setValue(record, getValueByConvert("tripcityfield", srcfldPro, record));
        }

        newRow.set("wbsrcbilltype", "er_expense_recordbill");
        newRow.set(getEntryIdName("trip2from"), getValueByConvert("tripfrom", srcfldPro, record));
        newRow.set(getEntryIdName("trip2to"), getValueByConvert("tripto", srcfldPro, record));
        newRow.set(getEntryIdName("triparea"), getValueByConvert("triparea", srcfldPro, record));
        newRow.set(getEntryIdName("entrycurrency"), getValueByConvert("currency", srcfldPro, record));
        // The source expenseamount fills orientryamount, and the source orientryamount fills
        // notaxamount.
        newRow.set("orientryamount", getValueByConvert("expenseamount", srcfldPro, record));
        newRow.set("taxrate", getValueByConvert("taxrate", srcfldPro, record));
        newRow.set("taxamount", getValueByConvert("taxamount", srcfldPro, record));
        newRow.set("notaxamount", getValueByConvert("orientryamount", srcfldPro, record));//无税金额
        newRow.set("airportconstructionfee", getValueByConvert("airportconstructionfee", srcfldPro, record));//机场建设费


        newRow.set("wbsrcbillid", getValueByConvert("id", srcfldPro, record));//来源单据id
        newRow.set("invoiceno_entry", getValueByConvert("invoiceno_entry", srcfldPro, record));
        //来源，0：录入，1：发票补录
        newRow.set("itemfrom", StringUtils.isEmpty((String) newRow.get("invoiceno_entry")) ? "0" : "1");
    }

    // 设置多字段基础资料
    private void setMulBaseData(Map<String, DynamicProperty> srcfldPro, DynamicObject tripEntryRow, DynamicObject record, String tarEntryName, String srcEntryName, DynamicObject newRow, Map<Long, List<Long>> mulBaseDataMap) {
        // Stays null when a map is given but has no entry for the pk. The target field is then set
        // to null.
        DynamicObjectCollection mulBaseDatas = null;
        // 源字段无值时不处理
        Object pkObj = srcfldPro.get(srcEntryName).getValue(record);
        if (pkObj == null) {
            // Returns without touching the target field.
            return;
        }
        //obj是long型，转成Long
        Long pk = Long.valueOf(pkObj.toString());
        if (mulBaseDataMap == null) {
            // Without a map, the pk itself becomes the only selected value. This is the path used
            // for the applier.
            mulBaseDatas = ExpensePoolUtil.generateMultiPropValues(tripEntryRow, newRow, tarEntryName, Stream.of(pk).collect(Collectors.toList()));

        } else if (mulBaseDataMap.containsKey(pk)) {
            mulBaseDatas = ExpensePoolUtil.generateMultiPropValues(tripEntryRow, newRow, tarEntryName, mulBaseDataMap.get(pk));
        }
        newRow.set(tarEntryName, mulBaseDatas);
    }

    /**
     * Returns null when the field was not loaded, or when its value is the Long 0. An unset
     * base-data id such as 0L therefore reads as empty. Any other value, including a non-Long 0,
     * is returned by reading the property again.
     */
    private Object getValueByConvert(String propName, Map<String, DynamicProperty> srcfldPro, DynamicObject record) {
        DynamicProperty property = srcfldPro.get(propName);
        if (property == null) {
            return null;
        }
        Object value = property.getValue(record);
        if (value instanceof Long && ((Long) value) == 0L) {
            return null;
        }
        return property.getValue(record);
    }

    private String getEntryIdName(String entryName) {
        // Builds the id column of a base-data field, e.g. "company" → "company_id".
        return entryName + "_id";
    }

    /**
     * 查询单据体的多字段基础资料，源记录的字段值通过 ‘,’ 拼接为查询条件
     *
     * @param srcBills     单据体数据
     * @param srcfldPro    字段参数
     * @param entryName    单据体字段名称
     * @param tableName    多基础数据所在数据库表名
     * @param pkId         数据库主键字段
     * @param fields       查询多基础资料表的字段
     * @return 主键与多选基础资料id列表的映射
     */
    private Map<Long, List<Long>> findMulBaseData(List<DynamicObject> srcBills, Map<String, DynamicProperty> srcfldPro,
                                                  String entryName, String tableName, String pkId,
                                                  String[] fields) {
        final Map<Long, List<Long>> mulMap = new HashMap<>();
        // fields are comma-joined into the select list.
        String field = Arrays.stream(fields).collect(Collectors.joining(","));
        String sql = "select %s, %s from %s where %s   in  (%s) ";
        String params = srcBills
                .stream()
                .map(record -> (String) srcfldPro.get(entryName).getValue(record))
                .filter(pk -> pk != null)
                .collect(Collectors.joining(","));
        // The record values, taken as strings, are joined into the IN list. Values "101" and "102"
        // give "select fid, fbasedataid from t_er_poolmulseatgrade where fid in (101,102)".
        sql = String.format(sql, pkId, field, tableName, pkId, params);
        // With no non-null values no query runs and the map stays empty.
        if (!StringUtils.isEmpty(params)) {
            DB.query(DBRoute.of("er"), sql, null, new ResultSetHandler<String>() {
                @Override
                public String handle(ResultSet resultSet) throws Exception {
                    while (resultSet.next()) {
                        // Columns are read by the names fid and fbasedataid, not by the pkId and
                        // fields arguments.
                        Long pkId = Long.valueOf(resultSet.getString("fid"));
                        Long baseDataId = resultSet.getLong("fbasedataid");
                        // Rows with the same fid collect into one list in result order.
                        List<Long> baseDatas = mulMap.get(pkId);
                        if (baseDatas != null) {
                            baseDatas.add(baseDataId);
                        } else {
                            List<Long> list = new ArrayList<>(3);
                            list.add(baseDataId);
                            mulMap.put(pkId, list);
                        }
                    }
                    // The handler's return value is not used. Results reach the caller only
                    // through mulMap.
                    return null;
                }
            });
        }
        return mulMap;

    }

    private void genInvoiceRelation(DynamicObject targetBill) {
        DynamicObjectCollection detailEntry = targetBill.getDynamicObjectCollection("tripentry").get(0).getDynamicObjectCollection("entryentity");
        // Detail rows are grouped by their source record id. Rows with id 0 are skipped.
        Map<Long, List<DynamicObject>> srcRecordIdMapRow = detailEntry.stream()
                .filter(row -> row.getLong("wbsrcbillid") != 0L)
                .collect(Collectors.groupingBy(row -> row.getLong("wbsrcbillid")));

        DynamicObjectCollection invoiceEntry = targetBill.getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceItemEntry = targetBill.getDynamicObjectCollection("invoiceitementry");
        DynamicObjectCollection expenseMapInvoice = targetBill.getDynamicObjectCollection("invoiceandexpense");

        Map<Long, List<DynamicObject>> srcRecordIdMapInvoiceItemRow = invoiceItemEntry.stream()
                .collect(Collectors.groupingBy(row -> row.getLong("itementryid")));
        Map<Long, List<DynamicObject>> srcRecordIdMapInvoiceRow = invoiceEntry.stream()
                .collect(Collectors.groupingBy(row -> row.getLong("invoicesrcbillid")));

        srcRecordIdMapRow.entrySet().stream().forEach(entry -> {
            Long srcRecordId = entry.getKey();
            List<DynamicObject> invoiceItemRows = srcRecordIdMapInvoiceItemRow.get(srcRecordId);
            if (invoiceItemRows != null) {
                // Whenever item rows exist for a source record, invoice rows with the same
                // invoicesrcbillid must exist too. Those invoice rows are indexed by
                // invoicesrcentryid so that each item's invoiceheadentryid can find its invoice.
                Map<Long, List<DynamicObject>> Invoices = srcRecordIdMapInvoiceRow.get(srcRecordId).stream()
                        .collect(Collectors.groupingBy(row -> row.getLong("invoicesrcentryid")));
                invoiceItemRows.stream().forEach(itemRow -> {
                    // The first detail row of that source record takes all of its invoice items.
                    Object expenseRowPK = entry.getValue().get(0).getPkValue();
                    Object invoiceRowPk = Invoices.get(itemRow.getLong("invoiceheadentryid")).get(0).getPkValue();

                    // The source-side ids are replaced with target row pks. A pair row is added to
                    // invoiceandexpense: item rows for record 7 pointing at invoice 3 end up
                    // holding the detail row's pk and the pk of invoice row 3.
                    itemRow.set("itementryid", expenseRowPK);
                    itemRow.set("invoiceheadentryid", invoiceRowPk);

                    DynamicObject newRow = expenseMapInvoice.addNew();
                    newRow.set("expenseentryid", expenseRowPK);
                    newRow.set("invoiceentryid", invoiceRowPk);
                });
            }
        });
    }

    private void setAndGetSelectedRowEntryId(ExtendedDataEntity[] itemRows) {
        // A null or empty array is a no-op.
        if (ArrayUtils.isEmpty(itemRows)) {
            return;
        }
        // 批量生成主键
        long[] ids = ORM.create().genLongIds(itemRows[0].getDataEntity().getDataEntityType(), itemRows.length);
        for(int i = 0; i < itemRows.length; i++){
            // 获取目标数据包中单据体行Id
            Long pkid = (Long) itemRows[i].getDataEntity().getPkValue();
            // Rows that already have a non-zero pk keep it.
            if(pkid == null || pkid == 0L) {
                itemRows[i].setValue("id", ids[i]);
            }
        }
    }
}
