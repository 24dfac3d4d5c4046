// Stand-in for the platform's AbstractFormPlugin: the base of form plug-ins. The host hands it its view; the event
// methods have the platform's do-nothing defaults.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.form.events.LoadCustomControlMetasArgs;

public abstract class AbstractFormPlugin implements ClickListener, ItemClickListener {

    private IFormView view;

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    protected IDataModel getModel() {
        return view == null ? null : view.getModel();
    }

    public IPageCache getPageCache() {
        return view == null ? null : view.getPageCache();
    }

    public void initialize() {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void afterLoadData(EventObject e) {
    }

    public void afterCopyData(EventObject e) {
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
    }

    @Override
    public void click(EventObject evt) {
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
    }

    public void closedCallBack(ClosedCallBackEvent e) {
    }

    public void confirmCallBack(MessageBoxClosedEvent e) {
    }

    protected void addClickListeners(String... keys) {
        for (String key : keys) {
            kd.bos.form.control.Control c = getView().getControl(key);
            if (c != null) {
                c.addClickListener(this);
            }
        }
    }

    public <T extends kd.bos.form.control.Control> T getControl(String key) {
        return getView().getControl(key);
    }

    protected void addItemClickListeners(String... keys) {
        for (String key : keys) {
            kd.bos.form.control.Control c = getView().getControl(key);
            if (c != null) {
                c.getListeners().add(this);
            }
        }
    }

    public void afterAddRow(AfterAddRowEventArgs e) {
    }

    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
    }

    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
    }

    public void afterDeleteEntry(AfterDeleteEntryEventArgs e) {
    }

    public void beforeClosed(BeforeClosedEvent e) {
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void customEvent(CustomEventArgs e) {
    }

    public void onGetControl(OnGetControlArgs e) {
    }

    public void createNewData(BizDataEventArgs e) {
    }

    public void contextMenuClick(ContextMenuClickEvent e) {
    }

    public void clientCallBack(ClientCallBackEvent e) {
    }

    public void loadData(LoadDataEventArgs e) {
    }

    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
    }
}
