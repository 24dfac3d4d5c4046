/*
 * Bill plugin for the department expense list. Once data is loaded, it logs the app id the form
 * was opened from and switches the view to read-only VIEW status when that id is wftask or tra.
 */
package kd.fi.er.formplugin.trip.dailybiz;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class ErCheckingExpListEdit extends AbstractBillPlugIn {

    private static final Log logger = LogFactory.getLog(ErCheckingExpListEdit.class);

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        String appid =  getView().getFormShowParameter().getAppId();

        logger.info("部门费用清单 appid:{}", appid);

        if ("wftask".equals(appid) || "tra".equals(appid)){
            getView().setStatus(OperationStatus.VIEW);
        }
    }
}
