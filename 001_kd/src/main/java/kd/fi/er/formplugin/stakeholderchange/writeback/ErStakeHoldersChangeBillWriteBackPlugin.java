/*
 * Write-back plugin that declares no members, so all write-back handling comes from
 * AbstractWriteBackPlugIn.
 */
package kd.fi.er.formplugin.stakeholderchange.writeback;

import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;

public class ErStakeHoldersChangeBillWriteBackPlugin extends AbstractWriteBackPlugIn {
}
