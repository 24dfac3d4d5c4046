// Stand-in for the platform's AbstractBillPlugIn: the base of bill form plug-ins.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.entity.datamodel.events.QueryImportBasedataEventArgs;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
    /** An import looked up the base data of its rows; a plug-in may narrow the matches. */
    public void queryImportBasedata(QueryImportBasedataEventArgs e) {
    }
}
