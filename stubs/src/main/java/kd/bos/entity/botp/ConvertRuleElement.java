// Stand-in for the platform's ConvertRuleElement: a convert rule (source and target entity, field mappings).
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class ConvertRuleElement {

    private final String id;
    private final String sourceEntityNumber;
    private final String targetEntityNumber;
    private final FieldMapPolicy fieldMapPolicy = new FieldMapPolicy();

    public ConvertRuleElement(String id, String sourceEntityNumber, String targetEntityNumber) {
        this.id = id;
        this.sourceEntityNumber = sourceEntityNumber;
        this.targetEntityNumber = targetEntityNumber;
    }

    public String getId() {
        return id;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public FieldMapPolicy getFieldMapPolicy() {
        return fieldMapPolicy;
    }

    private final List<String> plugins = new ArrayList<>();

    /** The class names of the rule's convert plug-ins, in the order they run. */
    public List<String> getPlugins() {
        return plugins;
    }
}
