// Stand-in for the platform's BeforeReadSourceBillEventArgs: the source bills of a write-back about to be read;
// plug-ins add the fields they need.
package kd.bos.entity.botp.plugin.args;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class BeforeReadSourceBillEventArgs {

    private final MainEntityType srcMainType;
    private final List<String> fieldKeys = new ArrayList<>();

    public BeforeReadSourceBillEventArgs(MainEntityType srcMainType) {
        this.srcMainType = srcMainType;
    }

    public MainEntityType getSrcMainType() {
        return srcMainType;
    }

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
