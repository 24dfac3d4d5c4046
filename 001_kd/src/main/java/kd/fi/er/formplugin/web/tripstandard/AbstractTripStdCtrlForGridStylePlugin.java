/*
 * Abstract subclass of AbstractTripStdCtrlPlugin that only adds a private static logger and no
 * behaviour of its own.
 */
package kd.fi.er.formplugin.web.tripstandard;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractTripStdCtrlForGridStylePlugin extends AbstractTripStdCtrlPlugin {

    private static Log logger = LogFactory.getLog(AbstractTripStdCtrlForGridStylePlugin.class);

}
