/*
 * Blocks operations on trip requests that already have a booked trip order, checking first for a
 * local order record whose oabillnum equals the bill number and then, when none exists and the
 * supplier service is enabled, asking the trip service, where a code of 300 also blocks. Before
 * the remote call, the operation key and the company's audit-revocation parameter decide which
 * bill statuses may be revoked or voided.
 */
package kd.fi.er.validator.trip.dailybiz;

import com.google.common.base.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * Description: 出差申请单操作时校验是否已存在商旅订单及单据状态
 *
 */
public class TripReqCheckOrderValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntitys = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntitys) {
            String billNo = dataEntity.getBillNo();
            QFilter bfilter = new QFilter("oabillnum", "=", billNo);
            // Only existence matters, so only the id column is fetched, and a null result means no
            // order matches this bill number.
            DynamicObject orderBill = QueryServiceHelper.queryOne("er_allorderbill", "id", new QFilter[]{bfilter});
            // 变更单撤销时，即使已有商旅订单也不校验
            if (getOperateKey().equals("unsubmit") && orderBill != null && (Boolean) dataEntity.getValue("ischange")) {
                continue;
            }
            // An existing order blocks every operation, except a revoke on a changed bill, which
            // was skipped above.
            if (orderBill != null) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("出差申请发生预订，存在商旅订单，不允许进行处理。", "TripReqCheckOrderValidator_0", "fi-er-opplugin"));
            } else {
                DynamicObject tripReqData = dataEntity.getDataEntity();
                boolean isAuditRevocationBill = SystemParamterUtil.getIsAuditRevocationBill(tripReqData.getLong("company.id"));
                // When voiding with the parameter off, all remaining checks, including the remote
                // one, are skipped unless the status is B or D.
                if (getOperateKey().equals("invalidbtn") && !isAuditRevocationBill && !Objects.equal("B", tripReqData.get("billstatus"))&& !Objects.equal("D", tripReqData.get("billstatus"))) {
                    continue;
                }
                if (getOperateKey().equals("unsubmit")) {
                    // With the parameter off, only status B may be revoked; with it on, B or C may
                    // be; any other status gets an error and stops here.
                    if (!isAuditRevocationBill && !Objects.equal("B", tripReqData.get("billstatus"))) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("只有提交状态的单据才可以撤销。", "TripReqCheckOrderValidator_1", "fi-er-opplugin"));
                        continue;
                    }else if (isAuditRevocationBill &&!Objects.equal("B", tripReqData.get("billstatus")) && !Objects.equal("C", tripReqData.get("billstatus")) ){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("只有提交和审核中状态的单据才可以撤销。", "TripReqCheckOrderValidator_2", "fi-er-opplugin"));
                        continue;
                    }
                }
                if (TripCommonUtil.isEnbleServer(Supplier.CHAILVYIHAO.name())) {
                    Object billPkId = dataEntity.getBillPkId();
                    ITripService iTripService = TripServiceFactory.getTripService("TTripService");
                    // Reached only after the local checks pass, so a bill rejected above never
                    // triggers the remote call.
                    String backCode = iTripService.synReqbillToTrip(billPkId, "4");
                    if ("300".equals(backCode)) {
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("出差申请发生预订，存在商旅订单，不允许进行处理。", "TripReqCheckOrderValidator_0", "fi-er-opplugin"));
                    }
                }
            }
        }
    }
}
