// Stand-in for the platform's AfterCreateTargetEventArgs: a convert's target bills created, before their fields are
// mapped.
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

public class AfterCreateTargetEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;

    public AfterCreateTargetEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }
}
