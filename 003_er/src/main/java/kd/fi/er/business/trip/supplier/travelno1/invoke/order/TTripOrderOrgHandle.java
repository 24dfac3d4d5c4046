/*
 * Fills company, currency and the cost-bearing company and department on a saved order object,
 * preferring values from the request document and falling back to org lookups. When a request
 * document is present, its company and currency overwrite those on the order. Without one, the
 * company is taken from the booking department, or else from the booking user's department, and
 * currency falls back to a fixed default id.
 */
package kd.fi.er.business.trip.supplier.travelno1.invoke.order;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.model.AbstractOrderModel;

import org.apache.commons.lang3.StringUtils;

@Deprecated
public class TTripOrderOrgHandle {


    /**
     * orderDynamic must not be null; reqObject may be null. Cost company and cost department are
     * filled only where the order has none.
     */
    public static void handleTTripOrderOrg(DynamicObject orderDynamic, AbstractOrderModel orderModel, DynamicObject reqObject, KDTripEntity entityName) {
        //承担费用的公司(expcommitcomnum) 和 承担费用的部门(expcommitdepnum):
        //订单上没有值时，取前置单据上的“成本公司”，“成本部门”

        if (orderDynamic.get("expcommitcomnum") == null && reqObject != null) {
            orderDynamic.set("expcommitcomnum", reqObject.get("costcompany"));
        }

        if (orderDynamic.get("expcommitdepnum") == null && reqObject != null) {
            orderDynamic.set("expcommitdepnum", reqObject.get("costdept"));
        }

        //公司(company)和币种：有前置单据时取其上的值，否则按下单部门或下单人所在部门取公司

        if (reqObject != null) {
            DynamicObject company = reqObject.getDynamicObject("company");
            orderDynamic.set("company", company);
            orderDynamic.set("currency", reqObject.get("currency"));
        } else {
            handleTTripOrderCompany(orderDynamic, orderModel);
        }
        //币种默认值(若没有传币种）
        if (orderDynamic.get("currency") == null || StringUtils.isBlank(orderDynamic.get("currency").toString())) {
            // A missing or blank currency becomes id 1L, including after a request document
            // supplied none.
            orderDynamic.set("currency", 1L);
        }
    }

    /**
     * An existing company is kept. Otherwise the booked department's company is used; if that
     * yields none, the company of the booking user's department is used.
     */
    private static void handleTTripOrderCompany(DynamicObject orderDynamic, AbstractOrderModel orderModel) {
        if (orderDynamic.get("company") != null) {
            return;
        }
        if (orderDynamic.get("bookeddept") != null) { //用下单部门取公司
            Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(((DynamicObject) orderDynamic.get("bookeddept")).
                    getPkValue());
            orderDynamic.set("company", companyfromOrg.get("id"));
        }

        if (orderDynamic.get("company") == null){
            String bookedUserNo = orderModel.getSourceBookedId();
            // Looks up bos_user by the model's sourceBookedId, restricted to non-part-time entry
            // rows.
            QFilter uFilter = new QFilter("entryentity.ispartjob", "=", false);
            QFilter noFilter = new QFilter("number", "=", bookedUserNo);
            QFilter[] qFilters = {uFilter,noFilter};
            DynamicObject bookUserDO = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "id, number, name, entryentity.dpt",
                    qFilters);
            // Only the first entry row's department is used. If the user, the row or the
            // department is missing, company stays unset.
            if (bookUserDO !=null && bookUserDO.getDynamicObjectCollection("entryentity") !=null && bookUserDO.getDynamicObjectCollection("entryentity").size()>0 && bookUserDO.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("dpt") != null) {
                Map<String, Object> companyfromOrg = OrgUnitServiceHelper.getCompanyfromOrg(bookUserDO.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("dpt").
                        getPkValue());
                orderDynamic.set("company", companyfromOrg.get("id"));
            }
        }
    }
}
