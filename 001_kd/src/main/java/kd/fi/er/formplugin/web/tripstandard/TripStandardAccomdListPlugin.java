/*
 * List plugin that inherits all of TripStandardListPlugin's behaviour and adds nothing.
 */
package kd.fi.er.formplugin.web.tripstandard;

public class TripStandardAccomdListPlugin extends TripStandardListPlugin {

}
