package kd.fi.er.formplugin.mobile.tripstandard;

import kd.fi.er.formplugin.web.tripstandard.AbstractTripStdCtrlForGridStylePlugin;

/**
 * @desc:移动端差补独立标准控制plugin
 */
public class TripStdCtrlForGridStyleMobPlugin extends AbstractTripStdCtrlForGridStylePlugin{
}
