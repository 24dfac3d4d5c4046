/*
 * When loans convert into repayment bills, this fills the payer details of each repayment that has
 * no payer name, using the applier's default er_payeer record. The applier ids of all targets are
 * collected first, so getDefautPayerInfo loads the defaults in one query. The loop then reads from
 * that map.
 */
package kd.fi.er.formplugin.botp;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class LoanToRepayMentConvertPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {

        super.afterFieldMapping(e);

        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(this.getTgtMainType().getName());

        List<Long> appliers = Stream.of(billDataEntitys).map(v -> v.getDataEntity().getLong("applier.id")).collect(Collectors.toList());

        Map<Long, DynamicObject> payerMap = getDefautPayerInfo(appliers);


        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            DynamicObject repaymentbill = billDataEntity.getDataEntity();
            String payername = repaymentbill.getString("payername");

            // A non-empty mapped payer name means the bill already has payer data, so the whole
            // block is skipped. The name counts as empty only when it is null or of zero length.
            if (payername == null || StringUtils.equalsIgnoreCase ("",payername)) {
                DynamicObject payerInfo = payerMap.get(repaymentbill.getLong("applier.id"));
                // Appliers with no default record leave the bill as mapped.
                if(payerInfo != null){
                    repaymentbill.set("payer",payerInfo);
                    repaymentbill.set("payerbank",payerInfo.get("payerbank"));
                    repaymentbill.set("payeraccount",payerInfo.get("payeraccount"));
                    // The payer name is taken from outpayer, not from a payername field.
                    repaymentbill.set("payername",payerInfo.get("outpayer"));
                    repaymentbill.set("payeraccountname",payerInfo.get("payeraccountname"));
                }

            }
        }

    }

    private Map<Long, DynamicObject> getDefautPayerInfo(List<Long> appliers) {
        QFilter q1 = new QFilter("payer", "in", appliers);
        QFilter q2 = new QFilter("isdefault", "=", "1");
        DynamicObject[] load = BusinessDataServiceHelper.load("er_payeer", "payer,payerbank,payeraccount, payeraccountname,outpayer", new QFilter[]{q1, q2});
        // If an applier has several default records, the merge function keeps the first one
        // loaded, which avoids the duplicate-key exception toMap would otherwise throw.
        return Stream.of(load).collect(Collectors.toMap(k -> k.getLong("payer.id"), Function.identity(),(payer1,payer2)-> {return payer1;} ));
    }


}
