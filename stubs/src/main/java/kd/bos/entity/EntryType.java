// Stand-in for the platform's EntryType: the row type of an entry.
package kd.bos.entity;

public class EntryType extends EntityType {

    public EntryType() {
    }

    public EntryType(String name) {
        super(name);
    }
}
