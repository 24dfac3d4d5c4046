/*
 * Chooses the submit validator from the bill's entity type. Daily loans, daily reimbursements and
 * public reimbursements share one validator. Trip requests and trip reimbursements each get their
 * own. An entity type that ErEntityTypeUtils does not recognise gets an inline validator that
 * rejects every bill and asks the user to contact an administrator. A recognised type outside the
 * switch gets no validator at all.
 */
package kd.fi.er.opplugin.web;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.EntityTypeEnum;
import kd.fi.er.validator.AbstractPayByHeadSubmitValidator;
import kd.fi.er.validator.DailyBillPayByHeadSubmitValidator;
import kd.fi.er.validator.TripLoanPayByHeadSubmitValidator;
import kd.fi.er.validator.TripReimPayByHeadSbumitValidator;

public class ErBillPayByHeadSubimitOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        String entityType = this.billEntityType.getName();
        // A null result means the entity name is not one of the known bill types.
        EntityTypeEnum typeEnum = ErEntityTypeUtils.getEntityType(entityType);
        AbstractValidator validator;
        if(typeEnum != null){
            validator = getPayByHeadValidator(typeEnum);

        }else {
            validator = new AbstractValidator() {
                @Override
                public void validate() {
                    ExtendedDataEntity[] dataEntities = this.getDataEntities();
                    for (ExtendedDataEntity extendedDataEntity : dataEntities) {
                        this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("扩展单据实体类型设置错误，请联系管理员", "ErBillPayByHeadSubimitOp_0", "fi-er-opplugin", new Object[0]));

                    }
                }
            };
        }
        // This stays null only for a recognised type with no case in the switch, and then nothing
        // is added.
        if(validator != null){
            e.addValidator(validator);
        }

    }

    /**
     * Maps each handled entity type to its validator. All other types fall to the default and
     * return null.
     */
    private AbstractPayByHeadSubmitValidator getPayByHeadValidator(EntityTypeEnum type){
        AbstractPayByHeadSubmitValidator validator = null;
        switch (type){
            case DAILYLOANBILL:
            case DAILYREIMBURSEBILL:
            case PUBLICREIMBURSEBILL:
                validator = new DailyBillPayByHeadSubmitValidator();
                break;
            case TRIPREQBILL:
                validator = new TripLoanPayByHeadSubmitValidator();
                break;
            case TRIPREIMBURSEBILL:
                validator = new TripReimPayByHeadSbumitValidator();
                break;
            default:

                break;
        }
        return validator;
    }


}
