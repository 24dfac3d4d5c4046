// Stand-in for the platform's UpgradeResult of the upgrade service: what one upgrade step reports (level, log,
// success, error); the same content as the form-side result.
package kd.bos.service.upgrade;

public class UpgradeResult extends kd.bos.form.upgrade.UpgradeResult {
}
