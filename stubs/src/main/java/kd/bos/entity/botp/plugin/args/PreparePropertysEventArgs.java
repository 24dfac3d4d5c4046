// Stand-in for the platform's PreparePropertysEventArgs (write-back): the fields of the target bill a write-back
// reads, to be named by its plug-ins.
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
