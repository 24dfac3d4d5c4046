// Stand-in for the platform's MainEntityType: the header entity of a bill or base data.
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }
}
