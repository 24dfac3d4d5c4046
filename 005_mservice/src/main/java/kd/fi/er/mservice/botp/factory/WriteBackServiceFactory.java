/*
 * Picks the write-back handler for a source bill entity in three passes, each able to replace the
 * previous choice. The first pass chooses a built-in handler by entity number. The second uses a
 * class named in standard configuration under er.writeback plus the entity number. The third takes
 * any handler returned by the write-back extension plugins. The result is null when no pass
 * supplies one, so callers must handle that.
 */
package kd.fi.er.mservice.botp.factory;

import java.util.Arrays;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.ext.enums.ErExtcaseEnum;
import kd.fi.er.business.ext.helper.ErExtHelper;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.mservice.botp.writeback.AbstractWriteBackServcie;
import kd.fi.er.mservice.botp.writeback.ApplyPayBillWriteBackService;
import kd.fi.er.mservice.botp.writeback.DailyLoanBillWriteBackService;
import kd.fi.er.mservice.botp.writeback.DailyReimBillWriteBackService;
import kd.fi.er.mservice.botp.writeback.ErCheckingpaybillWriteBackService;
import kd.fi.er.mservice.botp.writeback.PrePayBillWriteBackService;
import kd.fi.er.mservice.botp.writeback.PublicReimBillWriteBackService;
import kd.fi.er.mservice.botp.writeback.TripBusinessBillWriteBackService;
import kd.fi.er.mservice.botp.writeback.TripReimWriteBackService;
import kd.fi.er.mservice.botp.writeback.TripReqBillWriteBackService;

import org.apache.commons.lang3.StringUtils;

public class WriteBackServiceFactory {

    /**
     * These three checking bill entity numbers share one trip business handler.
     */
    private static final String[] tripBusinessBill = {"er_planecheckingbill",
            "er_vehiclecheckingbill",
            "er_hotelcheckingbill"
    };

    private static final String EXT_SUBFIX = "er.writeback.";

    private static Log logger = LogFactory.getLog(WriteBackServiceFactory.class);


    public static AbstractWriteBackServcie getInstance(String entityName){

        AbstractWriteBackServcie service = null;

        // entityName is dereferenced here, so a null name throws; an unknown name leaves service
        // null for the later passes.
        if(entityName.equals("er_dailyloanbill")){
            service =new DailyLoanBillWriteBackService();
        }else if("er_dailyreimbursebill".equals(entityName)){
            service = new DailyReimBillWriteBackService();
        }else if(entityName.equals("er_tripreqbill")){
            service = new TripReqBillWriteBackService();
        }else if(entityName.equals("er_tripreimbursebill")){
            service = new  TripReimWriteBackService();
        }else if(entityName.equals("er_publicreimbursebill")){
            service = new PublicReimBillWriteBackService();
        }else if(Arrays.asList(tripBusinessBill).contains(entityName)){
            service = new TripBusinessBillWriteBackService();
        }else if("er_checkingpaybill".equals(entityName)){
            service = new ErCheckingpaybillWriteBackService();
        }else if("er_prepaybill".equals(entityName)){
            service = new PrePayBillWriteBackService();
        }else if("er_applypaybill".equals(entityName)){
            service = new ApplyPayBillWriteBackService();
        }


        // A configured class name overrides the built-in choice and is loaded by reflection, so it
        // needs an accessible no-argument constructor. If loading fails, the error is logged and
        // the earlier choice is kept.
        final String extService = ErStdConfig.get(EXT_SUBFIX.concat(entityName));
        if(StringUtils.isNotBlank(extService)) {
            try {
                service = (AbstractWriteBackServcie)Class.forName(extService).newInstance();
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
                logger.error(String.format("%s init faild", extService),e);
            }
        }

        // Every plugin result that is a write-back service replaces the current choice, so the
        // last one in the list wins; other results are ignored. No entity name is passed to the
        // plugins.
        List result = ErExtHelper.invokeMutiParamsExpandPlugin(ErExtcaseEnum.ER_EXTCASE_WRITEBACkSERVICE, new Object[0]);
        for(Object item : result){
            if(item instanceof AbstractWriteBackServcie) {
                service = (AbstractWriteBackServcie)item;
            }
        }


        return service;
    }

}
