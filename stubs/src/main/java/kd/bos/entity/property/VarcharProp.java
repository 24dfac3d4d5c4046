// Stand-in for the platform's VarcharProp: a plain text column, as used for text primary keys.
package kd.bos.entity.property;

public class VarcharProp extends TextProp {

    public VarcharProp() {
    }
}
