/*
 * Fills the vehicle-specific fields of a checking-bill detail record: the order sort, the booker
 * and traveler resolved through the shared lookups, and the vehicle type. The type starts as the
 * overtime code. It is replaced when the detail's OA bill number matches a trip request bill or a
 * daily vehicle bill.
 */
package kd.fi.er.business.trip.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.model.AbstractCheckingBillDetailModel;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.VehicleCheckingBillDetailModel;
import kd.fi.er.common.CarTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * 用车数据Dao
 *
 */
public class VehicleCheckingDetailDao extends AbstractCheckingDetailDao {
    private static final Log logger = LogFactory.getLog(VehicleCheckingDetailDao.class);

    @Override
    protected void handleIndividrualData(AbstractCheckingBillDetailModel checkingModel,
                                         DynamicObject checkingDynamic) {
        // Every vehicle detail gets order sort A, whereas train orders take the sort from their
        // model.
        checkingDynamic.set("ordersort", AbstractOrderModel.OrderSort.A.getKey());
        VehicleCheckingBillDetailModel model = (VehicleCheckingBillDetailModel) checkingModel;
        // 出差申请人
        DynamicObject sourceUser = existData.getUserMapping().get(model.getSourceBookedId());
        if (sourceUser != null) {
            checkingDynamic.set("sourcebookedid", sourceUser.getPkValue());
        }
        // 出行人
        DynamicObject passegerUser = existData.getTravelerMapping().get(model.getPassegerName());
        if (passegerUser == null) {
            // 未找到出行人时，再使用订单提供的用户ID进行查找。
            passegerUser = existData.getUserMapping().get(model.getPasseger());
        }
        if (passegerUser != null) {
            checkingDynamic.set("passeger", passegerUser.getPkValue());
            handleAccountOrg(passegerUser, checkingDynamic);
        }
        checkingDynamic.set("vehicletype", CarTypeEnum.OVERTIME.getCode());
        //根据传入的单据编码判断用车类型  能查到出差申请单则取商务，能查到日常用车申请单则取其用车类型，否则取加班
        String oaBillNum = checkingModel.getOaBillNum();
        if(!StringUtils.isBlank(oaBillNum)){
            // Both queries run whenever a number is present. A trip request bill match takes
            // precedence, so a number found in both tables gives the travel code rather than the
            // daily bill's type.
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("er_tripreqbill", "id", new QFilter[]{new QFilter("billno", "=", oaBillNum)});
            // 根据单号取出日常用车类型
            DynamicObject dailyvehiclebill = QueryServiceHelper.queryOne("er_dailyvehiclebill", "id,vehicletype", new QFilter[]{new QFilter("billno", "=", oaBillNum)});
            if(dynamicObject!=null){
                checkingDynamic.set("vehicletype", CarTypeEnum.TRAVEL.getCode());
            }else if(dailyvehiclebill!=null){//如果找到日常用车单，要取其下的日常用车类型给对账明细赋值
                checkingDynamic.set("vehicletype", dailyvehiclebill.getString("vehicletype"));
            }
        }
    }
}
