// Stand-in for the platform's Control: a control of a form by key; its states are recorded by the view it lies in.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.entity.datamodel.IDataModel;

public class Control {

    private String key;
    private IFormView view;
    protected final List<Object> listeners = new ArrayList<>();

    public Control() {
    }

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        listeners.add(listener);
    }

    public List<Object> getListeners() {
        return listeners;
    }

    public void setVisible(boolean visible) {
        if (view != null) {
            view.setVisible(visible, key);
        }
    }

    public void setEnable(boolean enable) {
        if (view != null) {
            view.setEnable(enable, key);
        }
    }

    /** The model of the form the control lies in. */
    public IDataModel getModel() {
        return view == null ? null : view.getModel();
    }
}
