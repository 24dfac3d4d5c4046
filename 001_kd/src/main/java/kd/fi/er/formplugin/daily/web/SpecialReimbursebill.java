/*
 * Drives the special daily reimbursement bill form, handing listener setup, new-data defaults,
 * special field visibility and description rebuilding to SpecialReimbursebillUtils. The special
 * type comes from the "specialbill" custom parameter or, failing that, from the model. When the
 * form is opened from the amount query report, preOpenForm matches the expense item's number
 * against the encoded names of the "specialbill" combo items to set the caption and the parameters
 * that afterBindData later reads. Changing an entry's happendate moves it to the last day of its
 * month. After loading, non-amount special types lock the expense item on every detail row.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.common.SpecialBillEnum;
import kd.fi.er.formplugin.util.SpecialReimbursebillUtils;

/**
 * 特殊报销单插件（日常）
 */
public class SpecialReimbursebill extends AbstractBillPlugIn{

    /**
     * Keys read from or written into the form's custom parameters in preOpenForm.
     */
    private static String SOURCE = "source";
    private static String EXPENSEITEMID = "expenseItemId";
    private static String ISLOCK = "islock";

    private static String EXPITEMNUM = "expitemnum";

    @Override
    public void registerListener(EventObject e) {
        // Listener registration is handed entirely to the utility class, which is given this
        // plugin.
        SpecialReimbursebillUtils.addListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        SpecialReimbursebillUtils.setExpenseInfoAfterAddNewSpecail(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        BillShowParameter parameter = (BillShowParameter) this.getView().getFormShowParameter();
        String specialType = (String)parameter.getCustomParams().get("specialbill");
        // The custom parameter takes precedence; the model value is used when the form was opened
        // without one, such as a saved bill.
        specialType = specialType == null ? (String)this.getModel().getValue("specialbill") : specialType;
        SpecialReimbursebillUtils.setSpecialFiled(specialType,this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        String specialType = (String)model.getValue("specialbill");
        String changefiled = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change set entry is read; its row index targets the detail entry row that
        // was edited.
        Object thisChanged = changeData[0].getNewValue();
        int rowIndex = changeData[0].getRowIndex();
                switch(changefiled){
                    case "happendate":
                        // Only a special bill with a non-null date is adjusted, so ordinary bills
                        // keep the date as entered.
                        if(thisChanged!=null&&!StringUtils.isEmpty(specialType)){
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime((Date)thisChanged);
                            // The entered date is replaced by the last day of its month on the
                            // same row, so a mid-month date becomes month end, and the description
                            // is then rebuilt.
                            model.setValue("happendate", CommonServiceHelper.getLastDayOfMonthBy((Date)thisChanged),rowIndex);
                            SpecialReimbursebillUtils.setDescriptionAfterChangeRow(this);
                        }
                }
    }

    @Override
    public void afterLoadData(EventObject e) {
        // 非额度类日常报销时，锁定明细分录的费用项目
            IDataModel model = this.getModel();
            // Only the first detail row's expense item is checked; if it is empty, no row is
            // locked.
            DynamicObject expitem = (DynamicObject)model.getValue("expenseitem",0);
            String specialType = (String)model.getValue("specialbill");
            if(expitem != null&&!StringUtils.isEmpty(specialType)&&!SpecialBillEnum.AMOUNT_DAILY_REIMBURSE.getType().equals(specialType)){
                BasedataEdit expenseItemField = (BasedataEdit)this.getControl("expenseitem");
                int rows = model.getEntryRowCount("expenseentryentity");
                for (int i = 0; i < rows; ++i) {
                    // Each existing detail row's expense item is disabled one by one, since
                    // enablement is set per row index.
                    expenseItemField.setEnable("", false, i);
                }
            }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String entryName = e.getEntryProp().getName();
        switch(entryName){
            case "expenseentryentity":
                // Only rows added to the detail entry trigger the utility's defaults; other
                // entries are ignored.
                SpecialReimbursebillUtils.afterAddDetailEntry(this);
                break;
        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // The entry name is compared without regard to case before the description is rebuilt.
        if(e.getEntryProp().getName().equalsIgnoreCase("expenseentryentity"))
            SpecialReimbursebillUtils.setDescriptionAfterChangeRow(this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        FormShowParameter formShowParameter = e.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();

        // A missing source parameter becomes an empty string, so the comparison below is simply
        // false.
        String source = customParams.get(SOURCE) == null? "": customParams.get(SOURCE).toString();

        if(StringUtils.equals(source, "amountQueryReport")){
            Object expenseItemId = customParams.get(EXPENSEITEMID);
            if(expenseItemId != null){

                // The expense item id from the report is expected to be a Long and is used to load
                // its number for the match.
                String expenseitemNum = CommonServiceHelper.getObjById("er_expenseitemedit", (Long)expenseItemId)
                        .getString("number");
                // The "specialbill" combo of the daily reimbursement bill encodes each special
                // type in its item name.
                List<ValueMapItem> items = ((ComboProp) EntityMetadataCache.getDataEntityType("er_dailyreimbursebill").getProperties().get("specialbill")).getComboItems();
                // 下拉项名称格式：标题,费用项目编码[,是否锁定]
                for(ValueMapItem item:items){
                    String value = item.getValue();
                    // For example, a name of "Title,EXP01,1" gives caption "Title", expense item
                    // number "EXP01" and lock flag "1".
                    String[] captionInfo = item.getName().getLocaleValue().split(",");
                    // Names with fewer than two parts have no expense item number and cannot
                    // match.
                    if(captionInfo.length<2)
                        continue;
                    if(expenseitemNum.equals(captionInfo[1])){
                        formShowParameter.setCaption(captionInfo[0]);
                        // The matching combo value becomes the specialbill parameter, which
                        // afterBindData then uses as the special type.
                        customParams.put("specialbill",value);
                        customParams.put(EXPITEMNUM, expenseitemNum);
                        if(captionInfo.length>=3){
                            customParams.put(ISLOCK, captionInfo[2]);
                        }
                        // The first matching item wins; later items with the same number are not
                        // considered.
                        break;
                    }
                }
            }

        }

    }


}
