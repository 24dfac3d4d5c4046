/*
 * Fills a mobile grid of per-date totals (in process, done and total) from a JSON list that the
 * parent page stores under "statusgroup" in its page cache. Tapping a row opens the matching
 * detail list. The fill is deferred to a paintList client callback queued after the new data is
 * created, and the callback handler polls the parent cache and writes one grid row per list
 * element.
 */
package kd.fi.er.formplugin.report.mb.board.dept.reim;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DeptAnalysisShowStatusGroupPlugin extends AbstractMobFormPlugin implements RowClickEventListener {
    private static final Log log = LogFactory.getLog(DeptAnalysisShowStatusGroupPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        AbstractGrid grid = this.getView().getControl("entryentity");
        grid.addRowClickListener(this);
    }
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getView().addClientCallBack("paintList", 10);
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        int row = evt.getRow();
        // The row's bizdate is passed unchanged as the dateStr parameter to a floating detail
        // list.
        Object bizdate = getModel().getValue("bizdate", row);
        MobileListShowParameter showParameter = new MobileListShowParameter();
        showParameter.setFormId("er_basetemplate");
        showParameter.setBillFormId("er_m_deptreim_detaillist");
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setCustomParam("dateStr", bizdate);
        getView().showForm(showParameter);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        super.clientCallBack(e);
        // Any callback triggers a repaint here, not only one named paintList.
        IFormView pview = getView().getParentView();
        this.paintList(pview);
    }

    private void paintList(IFormView mainPageView) {
        List<Map<String, Object>> statusGroupMap = null;
        if(mainPageView !=null){
            String data = getData(mainPageView);
            // If the cache entry never appears, the grid stays empty without any notification.
            if(data ==null){
                return;
            }
            statusGroupMap = (List<Map<String, Object>>)SerializationUtils.fromJsonString(data, List.class);
        }
       if(statusGroupMap == null || statusGroupMap.isEmpty()){
            return;
        }
        this.initEntryEntity(statusGroupMap,"entryentity");

    }
    /**
     * List order is kept, so element i fills row i. Each map is read for the bizdate,
     * inprocessval, doneval and totalamt keys, and a missing key passes null for that field.
     */
    private void initEntryEntity(List<Map<String, Object>> statusGroupMap, String entryName) {
        getModel().beginInit();
        int[] rows = getModel().batchCreateNewEntryRow(entryName, statusGroupMap.size());
        int i = 0;
        Iterator<Map<String, Object>> iterator = statusGroupMap.iterator();
        while (iterator.hasNext()){
            Map<String, Object> map = iterator.next();
            getModel().setValue("bizdate", map.get("bizdate"), rows[i]);
            getModel().setValue("inprocessval", map.get("inprocessval"), rows[i]);
            getModel().setValue("doneval", map.get("doneval"), rows[i]);
            getModel().setValue("totalamt", map.get("totalamt"), rows[i]);
            i++;
        }
        getModel().endInit();
        getView().updateView(entryName);
    }
    // 轮询父页面缓存，等待数据写入
    private String getData(IFormView mainPageView) {
        // At most 2000 reads 20 ms apart, about 40 seconds, before giving up with null.
        int tryAgain = 2000;
        String data = null;
        for (int i = 0;i< tryAgain;++i){
            data = mainPageView.getPageCache().get("statusgroup");
            if(data !=null){
                break;
            }
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e){
                DeptAnalysisShowStatusGroupPlugin.log.warn("InterruptedException", e);
                Thread.currentThread().interrupt();
            }
        }
        return data;
    }

}
