/*
 * Sets the fullapp flag, which has no database field, to true on new and loaded bills when the app
 * the form was opened from counts as a full app.
 */
package kd.fi.er.formplugin.web;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.FormShowParameter;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

public class TrackdownCheckPlugin extends AbstractBillPlugIn {
    @Override
    public void afterCreateNewData(EventObject e) {
        setFullapp();
    }

    @Override
    public void afterLoadData(EventObject e) {
        setFullapp();
    }

    private void setFullapp() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // Forms whose entity lacks fullapp are left alone, and the flag is only ever set to true,
        // never cleared.
        if (getModel().getDataEntity().getDataEntityType().getProperties().get("fullapp") != null) {
            boolean fullApp = CommonServiceHelper.isFullApp(formShowParameter.getAppId());
            if (fullApp) {
                ErCommonUtils.setValueWithoutDBField(getModel(), "fullapp", Boolean.TRUE);
            }
        }
    }
}
