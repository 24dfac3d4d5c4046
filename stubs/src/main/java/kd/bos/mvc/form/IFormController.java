// Stand-in for the platform's IFormController: the controller of a form's view (a service of the view).
package kd.bos.mvc.form;

import kd.bos.form.CloseCallBackWraper;

public interface IFormController {

    /** Reloads the form's data from the store. */
    void loadData();

    /** Runs a close call back of the form as if the form it names had closed. */
    void formClosedCallBack(CloseCallBackWraper closeCallBack);
}
