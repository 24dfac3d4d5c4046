// Stand-in for the platform's DateTimeProp: a date and time field.
package kd.bos.entity.property;

public class DateTimeProp extends FieldProp {

    public DateTimeProp() {
        setPropertyType(java.util.Date.class);
        setDefaultValue(null);
    }
}
