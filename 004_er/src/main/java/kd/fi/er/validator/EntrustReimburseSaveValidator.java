/*
 * Save check for er_entrustreimburse records. When both consignor and trustee are set, it rejects
 * a record where they are the same person. It also rejects one whose trustee and consignor pair
 * already exists in another stored record, found through the er_entrustreimburse DAO.
 */
package kd.fi.er.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;

public class EntrustReimburseSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        IErDao idao = ErDaoFactory.getInstance("er_entrustreimburse");
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObject consignor = dynamicObject.getDynamicObject("consignor");
            DynamicObject trustee = dynamicObject.getDynamicObject("trustee");
            // If either party is empty, both checks are skipped for that record.
            if(null != consignor && null !=trustee){
                QFilter qFilter = new QFilter("trustee", "=", trustee.getPkValue());
                QFilter pFilter = new QFilter("consignor", "=", consignor.getPkValue());
                // Same-person delegation is checked first, and it skips the database lookup.
                if(trustee.getPkValue().equals(consignor.getPkValue())) {
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("委托人和受托人相同，不能保存。", "EntrustReimburseSaveValidator_1", "fi-er-opplugin"));
                    continue;
                }
                QFilter[] qFilters = {qFilter,pFilter};
                // Looks up a stored record that has both this trustee and this consignor.
                DynamicObject object = idao.queryOne("id",qFilters);
                if(null!=object){
                    Object objectId = object.getPkValue();
                    // A match with the record's own primary key is the record being saved again,
                    // so it is allowed; any other id is a duplicate.
                    if(!objectId.equals(dynamicObject.getPkValue()) ){
                        this.addErrorMessage(dataEntity, ResManager.loadKDString("该委托关系已存在，不允许重复", "EntrustReimburseSaveValidator_0", "fi-er-opplugin"));
                        continue;
                    }
                }
            }
        }
    }
}
