/*
 * Maps monthly travel settlement pay requests onto payment bills. Each target gets today's
 * business date and a localized description built from the source period. The query hook adds
 * period to the source fields so afterFieldMapping can read it from the first source row.
 */
package kd.fi.er.formplugin.botp;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

/**
 * @descri 商旅-月度结算付款申请单->付款申请单账单转换插件
 **/  
public class ErCheckingPayBillToCASPayBillBOTPPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        e.addSrcField("period");
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String targetEntityNumber = this.getTgtMainType().getName();
        // 获取转换结果的数据包
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

        Map<String, DynamicProperty> srcfldPro = e.getFldProperties();

        // 遍历目标单据的数据包
        for (ExtendedDataEntity billDataEntity : billDataEntitys) {
            List<DynamicObject> srcRows = (List<DynamicObject>) billDataEntity.getValue("ConvertSource");
            DynamicObject src = srcRows.get(0);
            // The period is split on dots and its second segment fills the format's placeholder; a
            // value A.B puts B into the description.
            String period = (String) srcfldPro.get("period").getValue(src);

            // The business date is replaced here even when the mapping already set one.
            billDataEntity.setValue("bizdate",new Date());
            billDataEntity.setValue("description",String.format(ResManager.loadKDString("%1$s月商旅月结付款", "ErCheckingPayBillToCASPayBillBOTPPlugin_1", "fi-er-formplugin"),period.split("\\.")[1]));

        }
    }

}
