// Stand-in for the platform's AmountProp: an amount field (a decimal whose precision follows a currency).
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

    /** The currency field giving the amount's precision. */
    private String controlPropName;

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }
}
