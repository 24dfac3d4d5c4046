// Stand-in for the platform's AbstractListPlugin: the base of list plug-ins.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {
}
