// Stand-in for the platform's SmartPanelPlugin: the base of smart panel plug-ins.
package kd.bos.ext.data.idi.formplugin;

public abstract class SmartPanelPlugin extends kd.bos.form.plugin.AbstractFormPlugin {
}
