// Stand-in for the platform's BasedataEntityType: the entity of base data.
package kd.bos.entity;

public class BasedataEntityType extends MainEntityType {

    public BasedataEntityType() {
    }

    public BasedataEntityType(String name) {
        super(name);
    }
}
