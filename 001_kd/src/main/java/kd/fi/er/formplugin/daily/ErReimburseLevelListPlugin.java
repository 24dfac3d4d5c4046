/*
 * List plugin adding nothing beyond the base class's initialize.
 */
package kd.fi.er.formplugin.daily;

import kd.bos.list.plugin.AbstractListPlugin;

public class ErReimburseLevelListPlugin extends AbstractListPlugin {

	@Override
	public void initialize() {

		super.initialize();
	}

}
