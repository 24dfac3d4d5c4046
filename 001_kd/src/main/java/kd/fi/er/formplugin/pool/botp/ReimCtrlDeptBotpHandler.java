/*
 * Convert plugin that overrides afterConvert with an empty body, so that step does nothing here.
 */
package kd.fi.er.formplugin.pool.botp;

import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public class ReimCtrlDeptBotpHandler extends AbstractConvertPlugIn {

    public ReimCtrlDeptBotpHandler() {
    }

    @Override
    public void afterConvert(AfterConvertEventArgs e) {

    }
}
