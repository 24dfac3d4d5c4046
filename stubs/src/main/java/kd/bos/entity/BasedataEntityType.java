// Stand-in for the platform's BasedataEntityType: the entity of base data.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }

    /** The field holding the records' number ("number" unless the entity names another). */
    private String numberProperty = "number";

    public String getNumberProperty() {
        return numberProperty;
    }

    public void setNumberProperty(String numberProperty) {
        this.numberProperty = numberProperty;
    }
}
