/*
 * Mobile bill plugin for the quota application form that keeps header changes in step with the
 * expense entry rows. After data loads it records the form status through a shared helper. After
 * binding, it writes its own page id into the parent view's page cache under "billPageId", so a
 * parent form can find this bill page, and then applies the shared expense page rules. A change to
 * the header company or org is copied into every expense entry row. The expense entry grid is
 * registered with this plugin for row clicks.
 */
package kd.fi.er.formplugin.daily.reimctl.mobile;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;

/**
 * @description 额度申请.
 */
public class ErApplyReimburseAmountMobNewPlugin extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {

    /**
     * Key used both to look up the entry grid control and to match the entry key in row clicks.
     */
    private static final String EXPENSEENTRYENTITY = "expenseentryentity";

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        CoreBaseBillServiceHelper.setFromStatus(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = getView();
        IDataModel model = this.getModel();
        // The page id is published only when the form was opened from a parent view.
        if (view.getParentView() != null) {
            String billPageId = view.getPageId();
            IPageCache parentPageCache = view.getParentView().getService(IPageCache.class);
            parentPageCache.put("billPageId", billPageId);
        }
        CommonViewControlUtil.expensePageRules(model,view);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change in the set is read.
        Object newValue = valueSet[0].getNewValue();
        switch (propName) {
            case "company": {
                // Each row gets the new company and has its employee cleared; with three rows that
                // is three pairs of setValue calls, and an empty entry changes nothing.
                DynamicObjectCollection expenseentryentity =  model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                for(int i = 0; i < expenseentryentity.size(); i ++){
                    model.setValue("entrycompany",newValue,i);
                    model.setValue("entryemployee",null,i);
                }
                break;
            }
            case "org": {
                DynamicObjectCollection itemexpenseen =  model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                // Only a non-null org object updates the rows, so clearing org leaves each row's
                // cost company as it was.
                if (newValue instanceof DynamicObject) {
                    DynamicObject res = (DynamicObject) newValue;
                    for(int i = 0; i < itemexpenseen.size(); i ++){
                        // Each row gets the accounting org looked up from the new org's id, so all
                        // rows end up with the same value.
                        model.setValue("entrycostcompany", CoreBaseBillServiceHelper.getAccountOrgId((Long)res.getPkValue()),i);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The cast needs the form to contain a grid control with this key.
        AbstractGrid expenseGrid = (AbstractGrid) this.getView().getControl(EXPENSEENTRYENTITY);
        expenseGrid.addRowClickListener(this);
    }
    
    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        // The cast needs the row click source to be a card entry.
        CardEntry source = (CardEntry) evt.getSource();
        if(EXPENSEENTRYENTITY.equals(source.getEntryKey())){

        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent){
        super.closedCallBack(closedCallBackEvent);
    }
}
