/*
 * Shows an external trip site inside an embedded frame and offers a back menu item that leads to
 * the expense main page. On initialize, any non-empty custom params go to the ETripService trip
 * service, whose login URL becomes the frame source in htmlap. If there are no params, the control
 * is left empty.
 */
package kd.fi.er.formplugin.mobile;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Html;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;

public class ExternalSystemPage extends AbstractFormPlugin implements ClickListener {
    private static Log log = LogFactory.getLog(ExternalSystemPage.class);
    @Override
    public void initialize() {
        super.initialize();
        final FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> urlDataMap = formShowParameter.getCustomParams();
        if(!urlDataMap.isEmpty()){
            ITripService tripService = TripServiceFactory.getTripService("ETripService");
            String url = tripService.loginUrl(urlDataMap);
            final Html htmlap = (Html)this.getControl("htmlap");
            htmlap.setConent(getContentStr(url));
        }
    }

    /**
     * Only the width is set; the URL is inserted as given.
     */
    private String getContentStr(String url) {
        return "<iframe style='width:100%;' src='"+url+"' ></iframe>";
    }
    @Override
    public void contextMenuClick(ContextMenuClickEvent e) {
        super.contextMenuClick(e);
        log.info("---back-----log云之家MenuKey：enter,ItemKey:"+e.getItemKey());
        // The item key is compared case-insensitively, and a match opens er_mainpage in a new
        // window.
        if(e.getItemKey().toLowerCase().equals("back")){
        	 //系统跳转
    		log.info("---FORM_ID-----er_mainpage");
        	MobileFormShowParameter parameter = new MobileFormShowParameter();
        	parameter.setFormId("er_mainpage");
        	parameter.getOpenStyle().setShowType(ShowType.NewWindow);
        	this.getView().showForm(parameter);
        }
    }
}
