// Stand-in for the platform's ICloseCallBack: a plug-in that takes the call back of a form it opened.
package kd.bos.form;

import kd.bos.form.events.ClosedCallBackEvent;

public interface ICloseCallBack {

    void closedCallBack(ClosedCallBackEvent e);
}
