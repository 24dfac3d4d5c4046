// Stand-in for the platform's BooleanProp: a check box field.
package kd.bos.entity.property;

public class BooleanProp extends FieldProp {

    public BooleanProp() {
        setPropertyType(Boolean.class);
        setDefaultValue(Boolean.FALSE);
    }
}
