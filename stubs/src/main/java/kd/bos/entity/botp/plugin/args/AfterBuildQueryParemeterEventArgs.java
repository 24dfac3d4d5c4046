// Stand-in for the platform's AfterBuildQueryParemeterEventArgs: the query of a convert's source bills built; plug-ins
// add the source fields they will read.
package kd.bos.entity.botp.plugin.args;

import java.util.LinkedHashSet;
import java.util.Set;

public class AfterBuildQueryParemeterEventArgs {

    private final Set<String> srcFields = new LinkedHashSet<>();

    public void addSrcField(String fieldKey) {
        srcFields.add(fieldKey);
    }

    /** The source fields the plug-ins asked for. */
    public Set<String> getSrcFields() {
        return srcFields;
    }
}
