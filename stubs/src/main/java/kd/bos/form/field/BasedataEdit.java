// Stand-in for the platform's BasedataEdit: the edit control of a base-data (F7) field.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

public class BasedataEdit extends FieldEdit {
    private List<QFilter> qFilters = new ArrayList<>();

    public BasedataEdit() {
    }

    public BasedataEdit(String key) {
        super(key);
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    public void addAfterF7SelectListener(AfterF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The filters the field's selection list always applies. */
    public List<QFilter> getQFilters() {
        return qFilters;
    }

    public void setQFilters(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    /** Opens the field's selection list as a click would: its listeners hear beforeF7Select first. */
    public void click() {
        // Unlike the platform, only beforeF7Select listeners run; no list opens, so cancel has no
        // effect.
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, -1);
        for (Object listener : new ArrayList<>(listeners)) {
            if (listener instanceof BeforeF7SelectListener) {
                ((BeforeF7SelectListener) listener).beforeF7Select(evt);
            }
        }
    }

    /** Whether picking several records fills several rows (batch fill). */
    private boolean f7BatchFill = true;

    public boolean isF7BatchFill() {
        return f7BatchFill;
    }

    public void setF7BatchFill(boolean f7BatchFill) {
        this.f7BatchFill = f7BatchFill;
    }
}
