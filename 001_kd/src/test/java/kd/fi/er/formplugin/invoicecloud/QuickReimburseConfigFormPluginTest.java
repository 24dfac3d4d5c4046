/*
 * Runs the quick reimbursement setting form twice, once with a menu image set and once with that
 * step followed by a blank value, and reads the image control's url from each result.
 */
package kd.fi.er.formplugin.invoicecloud;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** The quick reimbursement setting shows its menu image; an empty or cleared image shows none. */
class QuickReimburseConfigFormPluginTest {

    @Test
    void aClearedImageLeavesThePictureEmpty() throws Throwable {
        String[] args = {"kd.fi.er.formplugin.invoicecloud.invoicepackage.QuickReimburseConfigFormPlugin",
            "er_quickreimburseconfig", "src/test/resources/invoicecloud/quickcfg.json",
            "set:menuimg=/images/pc/other/train.png"};
        assertEquals("/images/pc/other/train.png", at(run(args), "$.view.controls.imageap.url"));
        // copyOf leaves args untouched, so the cleared run repeats every step of the first and
        // only then blanks menuimg.
        String[] cleared = java.util.Arrays.copyOf(args, args.length + 1);
        cleared[args.length] = "set:menuimg=";
        assertNull(at(run(cleared), "$.view.controls.imageap.url"));
    }
}
