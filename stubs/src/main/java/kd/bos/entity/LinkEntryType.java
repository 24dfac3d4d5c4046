// Stand-in for the platform's LinkEntryType: the hidden entry of a bill that records its links to source bills (BOTP).
package kd.bos.entity;

public class LinkEntryType extends EntryType {

    public LinkEntryType() {
    }

    public LinkEntryType(String name) {
        super(name);
    }
}
