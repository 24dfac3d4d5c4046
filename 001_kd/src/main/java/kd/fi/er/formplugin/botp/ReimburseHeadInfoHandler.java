/*
 * Registers a conversion plugin whose after-create-target hook takes no action, so target bills
 * pass through it unchanged.
 */
package kd.fi.er.formplugin.botp;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCreateTargetEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 报销单单据头信息转换
 **/
public class ReimburseHeadInfoHandler extends AbstractConvertPlugIn {


    private static final Log logger = LogFactory.getLog(ReimburseHeadInfoHandler.class);

    @Override
    public void afterCreateTarget(AfterCreateTargetEventArgs e) {
    }


}
