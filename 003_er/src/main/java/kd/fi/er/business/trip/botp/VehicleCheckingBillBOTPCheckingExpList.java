/*
 * Vehicle variant of the checking-bill push to the expense list. Each overridden hook only calls
 * the inherited one, so this variant blocks already-pushed bills, loads the same source fields and
 * fills totals, period, cost organisation and users exactly as the parent does.
 */
package kd.fi.er.business.trip.botp;

import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>用车-核销单下推费用明细表插件</p>
 */
public class VehicleCheckingBillBOTPCheckingExpList extends CheckingBillBOTPCheckingExpList {
        private static Log logger = LogFactory.getLog(VehicleCheckingBillBOTPCheckingExpList.class);

        @Override
        public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
                super.beforeBuildRowCondition(e);
        }

        @Override
        public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
                super.afterBuildQueryParemeter(e);
        }

        @Override
        public void afterFieldMapping(AfterFieldMappingEventArgs e) {
                // The parent does not override afterFieldMapping, so this call reaches the
                // framework's base conversion plugin.
                super.afterFieldMapping(e);
        }
}
