// Stand-in for the platform's TextProp: a text field.
package kd.bos.entity.property;

public class TextProp extends FieldProp {

    /** The longest text the field takes; 0 or less: no limit. */
    private int maxLenth;

    public TextProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }

    public int getMaxLenth() {
        return maxLenth;
    }

    public void setMaxLenth(int maxLenth) {
        this.maxLenth = maxLenth;
    }
}
