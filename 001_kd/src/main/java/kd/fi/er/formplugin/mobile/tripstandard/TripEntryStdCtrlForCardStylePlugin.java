/*
 * Runs the save checks for a single trip entry card opened from a parent expense form. After new
 * data is created, an empty trip area organization is filled from the parent form. When btn_save
 * is clicked, beforeClick first checks for a date overlap with the parent's trip rows. It then
 * walks the card's trip rows and their detail rows for over-standard entries whose control method
 * blocks the save. A failed check shows an error notification and cancels the click, and the
 * parent view's model is read throughout.
 */
package kd.fi.er.formplugin.mobile.tripstandard;

import java.util.Arrays;
import java.util.EventObject;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ControlMethodEnum;
import kd.fi.er.formplugin.web.tripstandard.AbstractTripStdCtrlForCardStylePlugin;

import org.apache.commons.lang3.StringUtils;

public class TripEntryStdCtrlForCardStylePlugin extends AbstractTripStdCtrlForCardStylePlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering btn_save here is what routes its clicks through beforeClick below.
        this.addClickListeners(new String[] {"btn_save"});
    }

    //方法重写是空实现
    @Override
    protected void setTripStdShowInfo(DynamicObject entry, String attribute, int parentEntryIndex, int curEntryIndex) {

    }


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        //组织为空时从父单据上带过来
        String orgType = ErCommonUtils.getTripAreaOrgType();
        IDataModel model = this.getModel();
        if (model.getValue(orgType) == null) {
            model.setValue(orgType, this.getView().getParentView().getModel().getValue(orgType));
        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);

        Control source = (Control) evt.getSource();
        String key = source.getKey();

        // Either control-method branch can set this flag, and it is checked after each trip row.
        // The first trip row with a blocking detail therefore stops the loop and cancels the save.
        boolean isCancer = false;

        if (StringUtils.equals(key, "btn_save")) {
            DynamicObjectCollection tripEntryColl = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");

			//开启了行程期间控制且不是一人多行
			IDataModel pModel = this.getView().getParentView().getModel();
			// The overlap check runs only when the company parameter is on, the parent form is not
			// in multi-traveler mode and trip standards are enabled on the parent.
			if (SystemParamterUtil.isOpenTripDateControl(getCompanyId()) && !(Boolean) pModel.getValue("istravelers") && (Boolean) pModel.getValue("isopentripstd")) {

				DynamicObjectCollection mainPageTripEntry = pModel.getDataEntity(true).getDynamicObjectCollection("tripentry");
				// The index custom parameter is the 1-based position of the card's row in the
				// parent. When it is absent, the last parent row is used: with 4 parent rows,
				// index becomes 4 and row idx 3 is compared.
				Integer cusParamIndex = (Integer) this.getView().getFormShowParameter().getCustomParams().get("index");
				Integer index = (cusParamIndex != null) ? cusParamIndex.intValue() : mainPageTripEntry.size();
				//主单行程期间
              String errSeq= IntStream.range(0, mainPageTripEntry.size()).filter(idx-> {
                   return (index.intValue()== idx +1 && tripEntryColl.get(0).getDate("startdate").getTime()
                   < mainPageTripEntry.get(idx).getDate("enddate").getTime());
               }).mapToObj(idx -> {
                   return   mainPageTripEntry.get(idx).getString("seq");

               }).collect(Collectors.joining(","));
                if (errSeq != null && !StringUtils.isBlank(errSeq)) {
                    this.getView().showErrorNotification(String.format(ResManager.loadKDString("系统开启了行程期间控制 当前行程行和第%s行行程时间冲突，请修改。", "TripEntryStdCtrlForCardStylePlugin_4", "fi-er-formplugin", new Object[0]), errSeq));
                    evt.setCancel(true);
                    return;
                }
            }

            for (int tripIndex = 0; tripIndex < tripEntryColl.size(); tripIndex++) {
                DynamicObject tripEntry = tripEntryColl.get(tripIndex);
                DynamicObjectCollection detailEntryColl = tripEntry.getDynamicObjectCollection("entryentity");
                for (int detailIndex = 0; detailIndex < detailEntryColl.size(); detailIndex++) {
                    DynamicObject detailEntry = detailEntryColl.get(detailIndex);
                    //获取控制方式枚举值
                    ControlMethodEnum ctrlMethod = ControlMethodEnum
                        .getContrlMethodEnumByValue(detailEntry.getString("controlmethod"));

                    //超标且控制方式为非放行时才需要check
                    if (!"1".equals(detailEntry.getString("isover")) || ctrlMethod == null) {
                        continue;
                    }
                    DynamicObject tripExpItem = detailEntry.getDynamicObject("expenseitem");

                    switch (ctrlMethod) {
                        case STRICT_CONTROL:  //严格控制
                            //费用项目为空时不校验
                            if (tripExpItem != null) {
                                // Under strict control, only attributes found in the inherited
                                // allowance and vehicle arrays block the save; other attributes
                                // pass without a message.
                                String attribute = tripExpItem.getString("attribute");
                                if (Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(attribute)) {
                                    this.getView().showErrorNotification(ResManager.loadKDString("已超标，请重新填写报销金额。", "TripEntryStdCtrlForCardStylePlugin_0", "fi-er-formplugin", new Object[0]));
                                     isCancer = true;
                                } else if (Arrays.asList(VEHIC_ATTRIBUTE).contains(attribute)) {
                                    this.getView().showErrorNotification(ResManager.loadKDString("已超标，请重新选择座位等级。", "TripEntryStdCtrlForCardStylePlugin_1", "fi-er-formplugin", new Object[0]));
                                     isCancer = true;
                                }


                            }
                            break;
                        case DESC_CONTROL://超标说明
                            String stdOverDesc = detailEntry.getString("overdesc");
                            if (StringUtils.isEmpty(stdOverDesc)) {
                                this.getView().showErrorNotification(ResManager.loadKDString("已超标，请填写超标说明。", "TripEntryStdCtrlForCardStylePlugin_2", "fi-er-formplugin", new Object[0]));
                                 isCancer = true;
                            }

                            break;
                        default:
                            break;
                    }
                    //只拿一条去判断
                    break;
                }
               if (isCancer) {
                   evt.setCancel(true);
                   return;
               }
            }

        }
    }

}
