// Stand-in for the platform's TextProp: a text field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    public TextProp() {
        setPropertyType(String.class);
        setDefaultValue(null);
    }
}
