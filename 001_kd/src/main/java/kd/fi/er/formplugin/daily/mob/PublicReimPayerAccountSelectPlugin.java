/*
 * Deprecated form plugin with no behaviour of its own beyond what AbstractFormPlugin provides.
 */
package kd.fi.er.formplugin.daily.mob;

import kd.bos.form.plugin.AbstractFormPlugin;

@Deprecated
public class PublicReimPayerAccountSelectPlugin extends AbstractFormPlugin {
}
