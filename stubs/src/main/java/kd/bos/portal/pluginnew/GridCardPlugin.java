// Stand-in for the platform's GridCardPlugin: the base of plug-ins of a card on the portal's grid home page.
package kd.bos.portal.pluginnew;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class GridCardPlugin extends AbstractFormPlugin {
}
