// Stand-in for the platform's FormOperate: an operation run from a form (the source of BeforeDoOperationEventArgs).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;
import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class FormOperate extends AbstractOperate {

    private final String operateKey;
    private final IFormView view;
    private OperateOption option = OperateOption.create();

    public FormOperate(String operateKey, IFormView view) {
        this.operateKey = operateKey;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public IFormView getView() {
        return view;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    private LocaleString operateName;
    private ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();
    private final Map<String, Object> parameter = new HashMap<>();

    /** The entity the operation runs on: the view's entity. */
    public String getEntityId() {
        return view == null ? null : view.getEntityId();
    }

    public LocaleString getOperateName() {
        return operateName != null ? operateName : new LocaleString(operateKey);
    }

    public void setOperateName(LocaleString operateName) {
        this.operateName = operateName;
    }

    /** The list rows the operation runs on, where it runs from a list. */
    public ListSelectedRowCollection getListSelectedData() {
        return listSelectedData;
    }

    public void setListSelectedData(ListSelectedRowCollection listSelectedData) {
        this.listSelectedData = listSelectedData;
    }

    /** The operation's parameters (from its settings or from the client). */
    public Map<String, Object> getParameter() {
        return parameter;
    }
}
