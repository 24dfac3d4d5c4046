// Stand-in for the platform's OrgProp: a field referring to an organisation, seen through one organisation view.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class OrgProp extends BasedataProp {

    /** The organisation view a field's organisations are taken from, by its id. */
    public static class OrgViewScheme implements java.io.Serializable {

        private static final long serialVersionUID = 1L;

        private String id;

        public OrgViewScheme(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /** Set from the field's metadata; the administrative view ("1") where it names none. */
    private OrgViewScheme orgViewScheme = new OrgViewScheme("1");

    public OrgProp() {
    }

    public OrgProp(String name, DynamicObjectType complexType) {
        super(name, complexType);
    }

    public OrgViewScheme getOrgViewScheme() {
        return orgViewScheme;
    }

    public void setOrgViewScheme(OrgViewScheme orgViewScheme) {
        this.orgViewScheme = orgViewScheme;
    }
}
