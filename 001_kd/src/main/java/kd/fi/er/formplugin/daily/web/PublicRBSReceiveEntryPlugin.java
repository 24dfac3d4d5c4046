/*
 * Declares an entry-level plugin that inherits all its behaviour from
 * AbstractPublicRBSReceivePlugin unchanged.
 */
package kd.fi.er.formplugin.daily.web;

public class PublicRBSReceiveEntryPlugin extends AbstractPublicRBSReceivePlugin {

}
