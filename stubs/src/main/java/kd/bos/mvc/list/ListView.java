// Stand-in for the platform's ListView: the list form's view.
package kd.bos.mvc.list;

import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public class ListView extends AbstractListView {

    /** The bill form the list's rows open in. */
    public String getBillFormId() {
        return ((ListShowParameter) getFormShowParameter()).getBillFormId();
    }

    /** The entity the list's rows come from. */
    public String getEntityTypeId() {
        return getListModel().getEntityId();
    }
}
