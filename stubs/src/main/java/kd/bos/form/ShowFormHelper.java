// Stand-in for the platform's ShowFormHelper: builds the show parameters of common forms.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public class ShowFormHelper {

    /** The parameter of a selection list (look-up) of an entity. */
    public static ListShowParameter createShowListForm(String entityNumber, boolean multiSelect) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(entityNumber);
        parameter.setLookUp(true);
        parameter.setMultiSelect(multiSelect);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        return parameter;
    }
}
