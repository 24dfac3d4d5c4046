// Stand-in for the platform's AfterCreateLinkEventArgs: the links from a convert's target bills to their sources made.
package kd.bos.entity.botp.plugin.args;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntitySet;

public class AfterCreateLinkEventArgs {

    private final ExtendedDataEntitySet targetExtDataEntitySet;
    private final Map<String, DynamicProperty> fldProperties;

    public AfterCreateLinkEventArgs(ExtendedDataEntitySet targetExtDataEntitySet) {
        this(targetExtDataEntitySet, Collections.emptyMap());
    }

    /** fldProperties: the source fields read, by key, as properties of the source rows. */
    public AfterCreateLinkEventArgs(ExtendedDataEntitySet targetExtDataEntitySet,
                                    Map<String, DynamicProperty> fldProperties) {
        this.targetExtDataEntitySet = targetExtDataEntitySet;
        this.fldProperties = fldProperties;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targetExtDataEntitySet;
    }

    public Map<String, DynamicProperty> getFldProperties() {
        return fldProperties;
    }
}
