/*
 * Imports invoice-cloud invoices into the "invoiceentry" entry of the current bill and keeps the
 * bill's header fields in step with those rows. processInvoiceVO passes one shared InvoiceContext
 * through a fixed chain of invoice services, then reCalcField derives amounts, tax rate, goods
 * name, trip cities and dates, passenger and invoice code/number strings from the invoice and
 * invoice-item entries. Deleting invoice rows first removes their item rows in beforeDeleteRow,
 * then recomputes totals in afterDeleteRow. Changing the cost company shows or hides the import
 * entry and checks each VAT invoice's buyer name and tax number against that company's invoice
 * cloud configuration.
 */
package kd.fi.er.formplugin.invoicecloud.v2.expensepool;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.InvoiceFrom;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpensePoolByItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpensePoolItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoicesInOneServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveDuplicateInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveInvoiceService;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.servicehelper.AdminDivisionServiceHelper;
import kd.fi.er.business.utils.AmountFormatsUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;
import kd.fi.er.formplugin.invoicecloud.v2.ImportInvoiceForDailyReimPCInOneExpenseItem;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds on the daily-reimbursement import plugin, overriding its service factories and event
 * hooks to fill an expense-item style header from the imported invoices.
 */
public class ImportInvoiceForPoolPCInOneExpenseItem extends ImportInvoiceForDailyReimPCInOneExpenseItem {
    private static final Log log = LogFactory.getLog(ImportInvoiceForPoolPCInOneExpenseItem.class);

    /**
     * Invoice type values treated as transport invoices; reCalcField uses only rows of these types
     * to derive the trip start city, destination, start date and passenger.
     */
    private static final Set<String> vehicleInvoiceTypes = Sets.newHashSet(InvoiceTypeEnum.key_9.getValue(), InvoiceTypeEnum.key_10.getValue(), InvoiceTypeEnum.key_16.getValue(), InvoiceTypeEnum.key_20.getValue());
    /**
     * Toolbar item key that starts an invoice import exactly like the close-callback key does.
     */
    private static final String IMPORTNOTCREATEITEM = "importnotcreateitem";

    /**
     * Control key of the label that shows how many invoice rows the bill holds.
     */
    private static final String TOTALTICKETMOUNTLABEL = "totalticketmountlabel";
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        if(getControl("tbmain") != null){
            addItemClickListeners("tbmain","advcontoolbarap22");
        }
        if(getControl("invoiceentry") != null){
            EntryGrid invoiceentry = getControl("invoiceentry");
            invoiceentry.addHyperClickListener(this);
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        if(ErStdConfig.isDev() && (itemKey.equals(getCloseCallBackKey()) || itemKey.equals(IMPORTNOTCREATEITEM))){
            QueryBySerialNoAction action = new QueryBySerialNoAction("test");
            String apiReturnJson = action.execute();
            try {
                List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
                processInvoiceVO(invoiceVOs);
            }catch (Exception e){
                log.error(e);
                this.getView().showErrorNotification(e.getMessage());
            }
            return;
        }
        if(StringUtils.equalsIgnoreCase(itemKey, this.getCloseCallBackKey()) || StringUtils.equalsIgnoreCase(itemKey, IMPORTNOTCREATEITEM)){
            showSelectedInvoicePage();
        }
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        IDataModel model = this.getModel();
        //获取来源单据中发票分录数据
        DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
        //获取来源单据中已选择的发票流水号serialNo
        Set<String> serialNosFromPage = invoiceEntryDOs.stream().map(invoiceEntryDO -> invoiceEntryDO.getString("serialno")).collect(Collectors.toSet());

        InvoiceContext invoiceContext = new InvoiceContext();
        invoiceContext.setInvoiceVOs(invoiceVOs);

        IInvoiceService removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);

        //预处理发票
        IInvoiceService addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);

        //将发票VO复制为表单BO
        IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext, getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl)copyInvoiceVOToInvoiceEntryBOService).setInvoiceCurrencyId(getInvoiceCurrency());

        //设置发票的抵扣金额和抵扣税额
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, isOrgOffset());

        //维护项目字段并设置是否抵扣字段和抵扣税额
        IInvoiceService mappingExpenseOrTripItemInvoiceService = getMappingItemImpl(invoiceContext);

        // The merge step needs the bill's primary key. A new bill has a null or 0 key, so a fresh
        // long id is generated for this entity and written to "id", which keeps the saved bill and
        // the merged invoice data on the same id.
        Long expenseOrTripItemEntryId = ErCommonUtils.getPk(getModel().getDataEntity().getPkValue());
        if ((null == expenseOrTripItemEntryId) || (0L == expenseOrTripItemEntryId)) {
            expenseOrTripItemEntryId = ORM.create().genLongId(this.getView().getEntityId());
        }
        this.getModel().setValue("id",expenseOrTripItemEntryId);
        //分组并处理项目行
        IInvoiceService mergeInvoiceServiceImpl = new MergeInvoicesInOneServiceImpl(invoiceContext, expenseOrTripItemEntryId);
        ((MergeInvoicesInOneServiceImpl) mergeInvoiceServiceImpl).setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());

        IInvoiceService incremetalServiceImpl = new CreateExpensePoolByItemEntryServiceImpl(invoiceContext,model);
        //创建发票分录
        CreateInvoiceServiceI createInvoiceEntryServiceImpl = getCreateInvoiceService(invoiceContext);
        //创建项目
        IInvoiceService createExpenseOrTripItemService = getCreateExpenseOrTripItemService(invoiceContext);

        // Order: drop duplicates, pre-handle, copy VOs to entry objects, set offset amounts, map
        // items, merge, build incremental rows, create invoice entries, create item rows.
        List<IInvoiceService> services = new ArrayList<>(Arrays.asList(removeDuplicateInvoiceService ,
                addInvoiceItemService,
                copyInvoiceVOToInvoiceEntryBOService,
                offsetAmountInvoiceService,
                mappingExpenseOrTripItemInvoiceService,
                mergeInvoiceServiceImpl,
                incremetalServiceImpl,
                createInvoiceEntryServiceImpl,
                createExpenseOrTripItemService));

        // A factory method that returns null drops its step instead of failing the whole import.
        for (IInvoiceService invoiceService: services){
            if(invoiceService != null){
                invoiceService.process();
            }
        }


        // 更新合计信息
        reCalcField();

        // 更新发票合计标签
        afterProcessInvoice(invoiceContext);
    }

    @Override
    public RemoveInvoiceService getRemoveDuplicateInvoiceServiceImpl(InvoiceContext invoiceContext, Set<String> serialNos) {
        return new RemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNos, getModel());
    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // The offset flag decides how the created item rows treat deductible tax.
        return new CreateExpensePoolItemEntryServiceImpl(invoiceContext, getModel(), isOrgOffset());
    }

    /**
     * The bill type comes from getBillType, so a subclass can change the mapping target by
     * overriding that method alone.
     */
    public IInvoiceService getMappingItemImpl(InvoiceContext invoiceContext) {
        return new MappingItemWithOrgInvoiceServiceImp(invoiceContext, this.getBillType(), this.getModel().getDataEntity(true));
    }

    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType(){
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }

    @Override
    public PreHandleInvoiceService getPreHandleInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new PreHandleInvoiceServiceImpl(invoiceContext);
    }

    //导入发票后刷新发票张数和金额显示
    protected void afterProcessInvoice(InvoiceContext invoiceContext){
        updateInvoiceLabel();
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String name = e.getEntryProp().getName();
        if(StringUtils.equals(name,"invoiceentry")){
            updateInvoiceLabel();
            //发票分录删除，则重新计算合计信息
            reCalcField();
        }
    }

    /**
     * Rewrites the header summary fields from the current invoice and invoice-item rows. It runs
     * after each import and after invoice rows are deleted, and it overwrites any value typed into
     * those fields.
     */
    private void reCalcField() {
        boolean isOrgOffset = this.isOrgOffset();
        boolean isImportNonDeductionTaxAmout = isNonOffsetImportTaxAmout();

        IDataModel model = this.getModel();
        DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
        DynamicObjectCollection invoiceItemEntryDOs = model.getEntryEntity("invoiceitementry");
        
        //合计部分显示
        //发票明细的税率唯一时取该税率，否则为0
        BigDecimal taxRate = BigDecimal.ZERO;
        // The tax rate is kept only when every item has the same rate. For example, items at 0.13
        // and 0.13 give 0.13, which is stored as 13; items at 0.13 and 0.06, or no items at all,
        // give 0.
        Set<BigDecimal> taxRates = invoiceItemEntryDOs.stream().map(entry->entry.getBigDecimal("invoiceitemtaxrate")).collect(Collectors.toSet());
        if(taxRates.size() == 1){
            taxRate = taxRates.iterator().next();
        }

        //税额合计
        BigDecimal taxAmount = invoiceEntryDOs.stream().map(entry-> entry.getBigDecimal("taxamount_invoice")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        //不导入不可抵扣税额时，只合计可抵扣明细的税额
        if (!isImportNonDeductionTaxAmout) {
            // Only items flagged invoiceitemoffset count toward tax, and one non-offset item
            // zeroes the rate. For example, items with tax 10 (offset) and 5 (not offset) give
            // taxAmount 10 and rate 0. On an empty item list allMatch is true, so the rate is left
            // as computed above.
            BigDecimal reComputTaxAmount = invoiceItemEntryDOs.stream().filter(v-> v.getBoolean("invoiceitemoffset")).map(entry-> entry.getBigDecimal("invoiceitemtaxamout")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            taxAmount = reComputTaxAmount;
            boolean allOffset = invoiceItemEntryDOs.stream().allMatch(v-> v.getBoolean("invoiceitemoffset"));
            if (!allOffset) {
                taxRate = BigDecimal.ZERO;
            }
        }
        
        BigDecimal totalAmount = invoiceEntryDOs.stream().map(entry-> entry.getBigDecimal("totalamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        BigDecimal airportConstruAmount = invoiceEntryDOs.stream().map(entry-> entry.getBigDecimal("invoiceairportconstfee")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // For example, total 113 and tax 13 give 100.
        BigDecimal excludeTaxAmount = totalAmount.subtract(taxAmount);//不含税金额=金额-税额
        model.setValue("expenseamount", totalAmount);
        model.setValue("airportconstructionfee", airportConstruAmount);
        model.setValue("taxrate", taxRate.multiply(BigDecimal.valueOf(100)));
        model.setValue("taxamount", taxAmount);
        model.setValue("orientryamount", excludeTaxAmount);


        //取第一张发票的明细商品名称和商品编码
        DynamicObject firstInvoiceDO = null;
        // 需要把第一张发票的明细条目赋值给当前表单
        List<DynamicObject> firstInvoiceItems = null;
        // Items belong to an invoice row when their invoiceheadentryid equals that row's primary
        // key, so only the first invoice row's items are searched.
        if(invoiceEntryDOs.size() >= 1 ){
            firstInvoiceDO = invoiceEntryDOs.get(0);
            Long firstInvoiceEntryId = (Long) firstInvoiceDO.getPkValue();
            firstInvoiceItems = invoiceItemEntryDOs.stream().filter((entry) -> Objects.equals(firstInvoiceEntryId, entry.getLong("invoiceheadentryid"))).collect(Collectors.toList());
        }

        // Any item of the first invoice with a non-blank goods name supplies the name; when none
        // exists the name stays "" and the tax class stays null.
        DynamicObject firtInvoiceItemDO = firstInvoiceItems !=  null? firstInvoiceItems.stream().filter(entry-> StringUtils.isNotBlank(entry.getString("goodsname"))).findAny().orElse(null) : null;
        String goodName = "";
        Long goodCodeId = null;
        if(firtInvoiceItemDO != null){
            goodName = firtInvoiceItemDO.getString("goodsname");
            String goodsCode = firtInvoiceItemDO.getString("goodscode");
            // The goods code is matched against er_taxclasscode.mergecode; when nothing matches,
            // taxclasscode is set to null.
            DynamicObject taxClassCodeDO = BusinessDataServiceHelper.loadSingleFromCache("er_taxclasscode", "id",
                    new QFilter[]{new QFilter("mergecode", "=", goodsCode)});
            if(taxClassCodeDO != null){
                goodCodeId = (Long) taxClassCodeDO.getPkValue();
            }
        }
        model.setValue("expensegoodsname",goodName);
        model.setValue("taxclasscode",goodCodeId);


        //上车日期(第一行)、起点港(始发站)(第一行)、终点港（到达站）(最后一行)、乘车人(只带出一个)
        Long startCityId = null;
        Long destCityId = null;
        Date startDate = null;
        // Transport rows without an invoice date are dropped and the rest are sorted by ascending
        // date. The earliest row gives the start city and start date, and the latest gives the
        // destination.
        List<DynamicObject> vehicleInvoiceEntryDOs = invoiceEntryDOs.stream().filter(entry -> vehicleInvoiceTypes.contains(entry.getString("invoicetype")) && entry.getDate("invoicedate") != null).collect(Collectors.toList());
        vehicleInvoiceEntryDOs.sort((a,b) ->{
            return a.getDate("invoicedate").compareTo(b.getDate("invoicedate"));
        });

        if(!vehicleInvoiceEntryDOs.isEmpty()){
            DynamicObject firstTripDO = vehicleInvoiceEntryDOs.get(0);
            DynamicObject lastTripDO = vehicleInvoiceEntryDOs.get(vehicleInvoiceEntryDOs.size()-1);
            String startCity = firstTripDO.getString("istartcity");
            String destCity = lastTripDO.getString("idestcity");
            //去除原始数据末尾的“市”字和“特别行政区”
            startCity = startCity.endsWith(ResManager.loadKDString("市","ImportInvoiceForPoolPCInOneExpenseItem_2" ,"fi-er-formplugin",new Object[0]))?startCity.substring(0,startCity.length()-1):startCity;
            destCity = destCity.endsWith(ResManager.loadKDString("市","ImportInvoiceForPoolPCInOneExpenseItem_2" ,"fi-er-formplugin",new Object[0]))?destCity.substring(0,destCity.length()-1):destCity;
            startCity = startCity.replace(ResManager.loadKDString("特别行政区", "ImportInvoiceForPoolPCInOneExpenseItem_3", "fi-er-formplugin", new Object[0]), "");
            destCity = destCity.replace(ResManager.loadKDString("特别行政区", "ImportInvoiceForPoolPCInOneExpenseItem_3", "fi-er-formplugin", new Object[0]), "");
            List<DynamicObject> startCityDOs = AdminDivisionServiceHelper.getCityByName(startCity);
            List<DynamicObject> endCityDOs = AdminDivisionServiceHelper.getCityByName(destCity);
            // When several divisions share the name, the first one returned is used; when none
            // matches, the id stays null.
            if(!startCityDOs.isEmpty())
                startCityId = (Long)startCityDOs.get(0).getPkValue();
            if(!endCityDOs.isEmpty())
                destCityId = (Long)endCityDOs.get(0).getPkValue();

            startDate = firstTripDO.getDate("invoicedate");
        }

        model.setValue("tripfrom",startCityId);
        model.setValue("tripto",destCityId);
        // The trip city field always receives the destination city.
        model.setValue("tripcityfield",destCityId);
        model.setValue("startdate",startDate);
        // 发生日期取第一张发票的开票日期
        model.setValue("happendate",firstInvoiceDO != null? firstInvoiceDO.getDate("invoicedate") : null);


        //乘车人取第一张交通类发票的乘车人
        String passenger = invoiceEntryDOs.stream().filter(entry -> vehicleInvoiceTypes.contains(entry.getString("invoicetype")) && StringUtils.isNotBlank(entry.getString("passengername"))).map(entry -> entry.getString("passengername")).findFirst().orElse("");
        model.setValue("trippassenger",passenger);

        // Codes and numbers of all rows are comma-joined and then passed through the InvoiceUtils
        // length-limiting helpers before they are stored.
        String invoiceCodeUnion = invoiceEntryDOs.stream().map(entry -> entry.getString("invoicecode")).collect(Collectors.joining(","));
        model.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(invoiceCodeUnion));

        String invoiceNoUnion = invoiceEntryDOs.stream().map(entry -> entry.getString("invoiceno")).collect(Collectors.joining(","));
        model.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(invoiceNoUnion));
        model.setValue("invoicetotalcount",invoiceEntryDOs.size());


        // Without organization offset the tax rate and tax amount are forced to zero at the end.
        // Only these two fields are changed; orientryamount keeps the value set above.
        if(!isOrgOffset){
            model.setValue("taxrate",BigDecimal.ZERO);
            model.setValue("taxamount",BigDecimal.ZERO);
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        String name = e.getEntryProp().getName();
        if(StringUtils.equals(name,"invoiceentry")) {
            // 被删除的行索引，此时被删除行还未真正删除
            int[] rowIndexs = e.getRowIndexs();
            if (rowIndexs != null && rowIndexs.length > 0) {
                IDataModel model = this.getModel();
                DynamicObjectCollection invoiceEntry = model.getEntryEntity("invoiceentry");
                //需要删除的发票分录id集合
                Set<Long> invoiceEntryIds = Arrays.stream(rowIndexs)
                        .mapToObj((index) -> invoiceEntry.get(index))
                        .map((entry) -> (Long) entry.getPkValue())
                        .filter((id) -> !Objects.equals(id, 0L)).collect(Collectors.toSet());

                //删除发票分录时同步删除其下的发票明细
                DynamicObjectCollection invoiceItemDOs = model.getEntryEntity("invoiceitementry");
                // Item rows are found by matching their invoiceheadentryid against the collected
                // keys of the invoice rows being deleted.
                List<Integer> needDeleteInvoiceItemEntryRowIndexs = Lists.newArrayListWithCapacity(invoiceItemDOs.size());
                for (int i = 0; i < invoiceItemDOs.size(); i++) {
                    if (invoiceEntryIds.contains(invoiceItemDOs.get(i).getLong("invoiceheadentryid"))) {
                        needDeleteInvoiceItemEntryRowIndexs.add(i);
                    }
                }

                if (!needDeleteInvoiceItemEntryRowIndexs.isEmpty()) {
                    // The item rows are deleted in the model's init mode, between beginInit and
                    // endInit, rather than as an ordinary edit.
                    model.beginInit();
                    model.deleteEntryRows("invoiceitementry", needDeleteInvoiceItemEntryRowIndexs.stream().mapToInt(Integer::intValue).toArray());
                    model.endInit();
                }
            }
        }
    }
    @Override
    public void afterBindData(EventObject e) {
        // The labels are refreshed once the data is bound, so a loaded bill shows its invoice
        // count and total right away.
        super.afterBindData(e);
        updateInvoiceLabel();
    }

    /**
     * Sums totalamount over all invoice rows and writes the row count and the formatted sum to the
     * two labels. With no currency selected, the sign is empty and the precision falls back to 4.
     * A missing label is skipped.
     */
    private void updateInvoiceLabel() {
        IDataModel dataModel =this.getModel();
        Label totalencashamountlabel =this.getControl("totalencashamountlabel");
        Label totalticketmountlabel =this.getControl(TOTALTICKETMOUNTLABEL);
        DynamicObjectCollection collection = this.getModel().getEntryEntity("invoiceentry");
        BigDecimal sumtotal = BigDecimal.ZERO;
        for(DynamicObject o:collection){
            sumtotal= sumtotal.add(o.getBigDecimal("totalamount"));
        }
        String currencySign="";
        int amountPrecition = 4;
        DynamicObject currency =(DynamicObject) dataModel.getValue("currency");
        if(currency!=null){
            currencySign=currency.getString("sign");
            amountPrecition=currency.getInt("amtprecision");
        }
        int ticketSize=collection.size();
        if(null!=totalticketmountlabel){
            totalticketmountlabel.setText(String.valueOf(ticketSize));
        }
        String amountStr=AmountFormatsUtil.getLabelAmountAfterFormat(currencySign, sumtotal, amountPrecition);
        if(null!=totalencashamountlabel){
            totalencashamountlabel.setText(amountStr);
        }

    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hlcEvent) {
        super.hyperLinkClick(hlcEvent);
        String fieldName = hlcEvent.getFieldName();
        int rowIndex = hlcEvent.getRowIndex();
        if(StringUtils.equals(fieldName, "invoiceno")){
            //主表数据
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            String invoiceFrom = (String) getModel().getValue("invoicefrom", rowIndex);
            if(StringUtils.equals(invoiceFrom, InvoiceFrom.InvoiceCloud.getValue()))
            {
                //合并发票分录
                DynamicObjectCollection invoiceMergeEntryDOs = new DynamicObjectCollection();
                // The property check lets forms without an "invoicemerge" entry fall back to an
                // empty collection instead of failing.
                boolean hasInvoiceMergeEntry = dataEntity.getDataEntityType().getProperties().containsKey("invoicemerge");
                if(hasInvoiceMergeEntry){
                    invoiceMergeEntryDOs = dataEntity.getDynamicObjectCollection("invoicemerge");
                }
                //当前发票及其关联的合并发票
                String serialNo = (String) getModel().getValue("serialno", rowIndex);
                List <String> serialNos = Lists.newArrayList(serialNo);
                // Merged invoices are those whose keyserialno equals the clicked row's serial
                // number; their serialno_merge values are shown together with the clicked invoice.
                Set<String> serialNosFromInvoiceMergeEntry = invoiceMergeEntryDOs.stream().filter(invoiceMerge -> StringUtils.equals(invoiceMerge.getString("keyserialno"), serialNo)).map(invoiceMerge -> invoiceMerge.getString("serialno_merge")).collect(Collectors.toSet());
                serialNos.addAll(serialNosFromInvoiceMergeEntry);

                //发票平台查询
                showInvoiceList(serialNos);
            }

        }
    }

    @Override
    public void showInvoiceList(List<String> serialNos) {
        // Blank serial numbers are removed from the caller's list. A missing tax registration
        // number stops the query with a tip, and no page is opened.
        serialNos.removeIf(serialNo -> StringUtils.isBlank(serialNo));
        String taxRegNum = getTaxRegNum();
        if(StringUtils.isBlank(taxRegNum)){
            this.getView().showTipNotification(ResManager.loadKDString("请先维护组织的发票云配置", "ImportInvoiceForPoolPCInOneExpenseItem_4", "fi-er-formplugin", new Object[0]));
            return;
        }
        ShowInvoiceCloudPageUtil.viewInvoiceLst_pc(this, getModel(), serialNos, ErCommonUtils.getPk(getCostCompanyDO()));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataEntityProperty property = e.getProperty();
        if(StringUtils.equals(property.getName(), "costcompany")){
            ChangeData changeData = e.getChangeSet()[0];
            Object newCostCompanyDO = changeData.getNewValue();
            if(newCostCompanyDO != null){
                updateImportInvoiceAfterEnableOrDisable();
                InvoiceUtils.refresh(getModel(), (Long) ((DynamicObject) newCostCompanyDO).getPkValue());
            }
        }else if(StringUtils.equals(property.getName(), "currency")){
            updateInvoiceLabel();
        }
    }

    //根据费用承担公司是否启用发票云，显示或隐藏发票导入入口，未启用时清空发票分录
    private void updateImportInvoiceAfterEnableOrDisable() {
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(ErCommonUtils.getPk(getCostCompanyDO()));
        if(config != null){
            this.getView().setVisible(Boolean.TRUE, "selectinvoiceallinone", "invoice_entry_container");
            updateInvoiceValidateInfo(ErCommonUtils.getPk(getCostCompanyDO()));
        }else{
            this.getView().setVisible(Boolean.FALSE, "selectinvoiceallinone", "invoice_entry_container");
            int invoiceCount = getModel().getEntryRowCount("invoiceentry");
            if(invoiceCount > 0){
                getModel().deleteEntryRows("invoiceentry", IntStream.range(0, invoiceCount).toArray());
            }
        }
    }

    /**
     * 校验发票的购方名称和税号与企业发票云配置是否一致
     * @param companyId
     */
    protected void updateInvoiceValidateInfo(Long companyId) {
        if (KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud()) {
            return;
        }
        String result = ErStdConfig.get("invoicecloud.configpattern");
        InvoiceCloudCfgBO cfgbo = KingdeeInvoiceCloudConfig.getConfig(companyId);
        if (cfgbo == null) {
            return;
        }
        String companyName = KingdeeInvoiceCloudConfig.getCompanyNameBy(companyId);
        String taxRegNum =  KingdeeInvoiceCloudConfig.getTaxRegNum(companyId);
        List<String> companyNames = Lists.newArrayList();
        List<String> taxRegNums = Lists.newArrayList();
        if (companyName != null && companyName.contains("=")) {
            companyNames = Arrays.asList(companyName.split("=")).stream().map(v-> InvoiceUtils.removeSign(v)).collect(Collectors.toList());
            taxRegNums =  Arrays.asList(taxRegNum.split("="));
        }

        IDataModel model = this.getModel();
        int invoiceCount = model.getEntryRowCount("invoiceentry");
        for (int rowIndex = 0; rowIndex < invoiceCount; rowIndex++) {
            String invoiceType = (String) model.getValue("invoicetype", rowIndex);
            //仅校验增值税发票
            if (InvoiceUtils.VATINVOICE.contains(invoiceType)) {
                // Group checking needs configpattern "2" and at least two configured names.
                // Otherwise the raw name and tax number strings are checked per organization. Only
                // rows whose type is in InvoiceUtils.VATINVOICE are checked.
                if (StringUtils.isNotEmpty(result) &&
                        StringUtils.equals(result.trim(), "2") && companyNames.size() > 1) {//母子账户
                    this.groupValidate(model, rowIndex, companyNames, taxRegNums);
                } else {//单组织与母账户
                    this.orgValidate(model, rowIndex, companyName, taxRegNum);
                }
            }
        }
    }

    /**
     * Flags use "1" for pass, "0" for fail and " " for not checked. A blank buyer name leaves both
     * flags " " and the message empty.
     */
    private void groupValidate(IDataModel model, int rowIndex, List<String> companyNames, List<String> taxRegNums) {
        String buyerCompanyName = (String) model.getValue("buyerorgname", rowIndex);
        String buyerTaxNo = (String) model.getValue("buyertaxno", rowIndex);
        String personalInvoice = (String) model.getValue("personalinvoice", rowIndex);
        String passVerifyBuyerName = " ";
        String passVerifyBuyerTaxNo = " ";
        StringBuilder validateMsg = new StringBuilder();

        //纳税人自查仅校验专票的抬头和税号
        if (StringUtils.isNotBlank(buyerCompanyName)) {
            buyerCompanyName = InvoiceUtils.removeSign(buyerCompanyName);
            //查找名称和税号都一致的企业，名称一致但税号不一致时继续查找
            for (int i = 0;i < companyNames.size(); i++) {
                String companyName = companyNames.get(i);
                if (StringUtils.equals(companyName, buyerCompanyName)){
                    passVerifyBuyerName = "1";
                    String taxRegNum = taxRegNums.get(i);
                    if (StringUtils.equals(taxRegNum, buyerTaxNo)) {
                        passVerifyBuyerTaxNo = "1";
                        break;
                    }
                }
            }

            // A personal invoice ("1") gets blank flags and no message, whatever the search found.
            if(!StringUtils.equals(personalInvoice,"1")){
                if ((!StringUtils.equals(passVerifyBuyerName, "1"))) {
                    passVerifyBuyerName = "0";
                    passVerifyBuyerTaxNo = "0";
                    validateMsg.append(ResManager.loadKDString("发票抬头与企业抬头不一致,发票税号与企业税号不一致", "ImportInvoiceForPoolPCInOneExpenseItem_0", "fi-er-formplugin", new Object[0]));
                }

                if (StringUtils.equals(passVerifyBuyerName, "1") && (!StringUtils.equals(passVerifyBuyerTaxNo, "1"))) {
                    passVerifyBuyerTaxNo = "0";
                    validateMsg.append(ResManager.loadKDString("发票税号与企业税号不一致", "ImportInvoiceForPoolPCInOneExpenseItem_1", "fi-er-formplugin", new Object[0]));
                }
            }else{
                passVerifyBuyerName=" ";
                passVerifyBuyerTaxNo=" ";
            }
        }

        model.setValue("validatemessage", validateMsg, rowIndex);
        model.setValue("passverifybuyername", passVerifyBuyerName, rowIndex);
        model.setValue("passverifybuyertaxno", passVerifyBuyerTaxNo, rowIndex);
    }

    /**
     * The name passes when the cleaned company name contains the cleaned buyer name, so a buyer
     * name that is part of the company name also passes. The tax check runs even when the buyer
     * name is blank; StringUtils.contains returns false for a null buyer tax number, so that row
     * fails unless it is a personal invoice.
     */
    private void orgValidate(IDataModel model, int rowIndex, String companyName, String taxRegNum) {
        String buyerCompanyName = (String) model.getValue("buyerorgname", rowIndex);
        String buyerTaxNo = (String) model.getValue("buyertaxno", rowIndex);
        String personalInvoice = (String) model.getValue("personalinvoice", rowIndex);
        String passVerifyBuyerName = " ";
        String passVerifyBuyerTaxNo = " ";
        StringBuilder validateMsg = new StringBuilder();

        //纳税人自查仅校验专票的抬头和税号
        if (StringUtils.isNotBlank(buyerCompanyName)) {
            buyerCompanyName = InvoiceUtils.removeSign(buyerCompanyName);
            companyName = InvoiceUtils.removeSign(companyName);
            if (StringUtils.isNotBlank(companyName) && companyName.contains(buyerCompanyName)) {
                passVerifyBuyerName = "1";
            } else if (!StringUtils.equals(personalInvoice, "1")) {
                passVerifyBuyerName = "0";
                validateMsg.append(ResManager.loadKDString("发票抬头与企业抬头不一致", "ImportInvoiceForPoolPCInOneExpenseItem_5", "fi-er-formplugin", new Object[0]));
            }
        }
        if (StringUtils.isNotBlank(taxRegNum) && StringUtils.contains(taxRegNum, buyerTaxNo)) {
            passVerifyBuyerTaxNo = "1";
        } else if (!StringUtils.equals(personalInvoice, "1")) {
            passVerifyBuyerTaxNo = "0";
            // When both checks fail, the two messages are joined with a full-width comma.
            if (StringUtils.isNoneBlank(new CharSequence[]{validateMsg})) {
                validateMsg.append('，');
            }
            validateMsg.append(ResManager.loadKDString("发票税号与企业税号不一致", "ImportInvoiceForPoolPCInOneExpenseItem_1", "fi-er-formplugin", new Object[0]));
        }
        // Personal invoices never get a message, and the flags set above are reset to " " here.
        if (StringUtils.equals(personalInvoice, "1")) {
            passVerifyBuyerName = " ";
            passVerifyBuyerTaxNo = " ";
        }
        model.setValue("validatemessage", validateMsg, rowIndex);
        model.setValue("passverifybuyername", passVerifyBuyerName, rowIndex);
        model.setValue("passverifybuyertaxno", passVerifyBuyerTaxNo, rowIndex);
    }
}
