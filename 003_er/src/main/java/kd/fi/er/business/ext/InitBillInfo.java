/*
 * Extension-point implementation that, when called with a form view, writes a fixed text into the
 * description field of the view's model.
 */
package kd.fi.er.business.ext;

import kd.bos.form.IFormView;
import kd.sdk.fi.er.extpoint.dailyreimbursebill.IInitBillInfo;

public class InitBillInfo implements IInitBillInfo{

    @Override
    public void initBillInfo(IFormView view) {
        view.getModel().setValue("description","ce shi er kai kuo zhan");
    }
}
