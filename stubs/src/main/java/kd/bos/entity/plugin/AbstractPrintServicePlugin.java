// Stand-in for the platform's AbstractPrintServicePlugin: the base of print plug-ins; the print's events have
// do-nothing defaults.
package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;

public abstract class AbstractPrintServicePlugin {

    public void customPrintDataEntities(CustomPrintDataEntitiesArgs args) {
    }
}
