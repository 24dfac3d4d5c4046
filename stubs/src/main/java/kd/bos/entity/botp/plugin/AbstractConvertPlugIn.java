// Stand-in for the platform's AbstractConvertPlugIn: the base of convert (BOTP) plug-ins: the rule, the source and
// target bill types, and the convert's events with do-nothing defaults.
package kd.bos.entity.botp.plugin;

import kd.bos.entity.BillEntityType;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.botp.ConvertOpType;

public abstract class AbstractConvertPlugIn {

    private ConvertRuleElement rule;
    private BillEntityType srcMainType;
    private BillEntityType tgtMainType;

    /** What the host hands the plug-in before the convert's events. */
    public void initialize(ConvertRuleElement rule, BillEntityType srcMainType, BillEntityType tgtMainType) {
        this.rule = rule;
        this.srcMainType = srcMainType;
        this.tgtMainType = tgtMainType;
    }

    public ConvertRuleElement getRule() {
        return rule;
    }

    public BillEntityType getSrcMainType() {
        return srcMainType;
    }

    public BillEntityType getTgtMainType() {
        return tgtMainType;
    }

    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
    }

    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
    }

    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
    }

    public void afterCreateTarget(AfterCreateTargetEventArgs e) {
    }

    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
    }

    public void afterCreateLink(AfterCreateLinkEventArgs e) {
    }

    public void afterConvert(AfterConvertEventArgs e) {
    }

    private ConvertOpType opType = ConvertOpType.Push;

    /** How this convert was started. */
    public ConvertOpType getOpType() {
        return opType;
    }

    public void setOpType(ConvertOpType opType) {
        this.opType = opType;
    }
}
