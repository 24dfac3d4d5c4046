/*
 * List plugin for vehicle type bills whose packageData only passes through to the parent.
 */
package kd.fi.er.formplugin.trip.dailybiz;

import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.list.plugin.AbstractListPlugin;

public class VehicleTypeBillList extends AbstractListPlugin {

    @Override
    public void packageData(PackageDataEvent e) {
        super.packageData(e);
    }
}
