package kd.fi.er.formplugin.daily.botp;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

/**
 * 下推生成报销单的转换插件基类: every target bill is marked as changed by the push, so the bill's form
 * plug-ins finish the pushed data (currency, paying company...) when it is opened.
 */
public abstract class AbstractToReimburseBotpPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        super.afterFieldMapping(e);
        // Only the target main entity's packages are marked.
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(getTgtMainType().getName());
        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            // The flag is set after field mapping, so every pushed bill carries it whatever the
            // rule maps.
            billDataEntity.getDataEntity().getDataEntityState().setPushChanged(true);
        }
    }
}
