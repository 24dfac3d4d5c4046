// Stand-in for the platform's MainEntityType: the header entity of a bill or base data.
package kd.bos.entity;

public class MainEntityType extends EntityType {

    public MainEntityType() {
    }

    public MainEntityType(String name) {
        super(name);
    }

    /** The main organisation field, as registered; by default the first of costcompany, company, org it has. */
    private String mainOrg;

    public String getMainOrg() {
        if (mainOrg != null) {
            return mainOrg;
        }
        for (String name : new String[]{"costcompany", "company", "org"}) {
            if (getProperty(name) != null) {
                return name;
            }
        }
        return "org";
    }

    public void setMainOrg(String mainOrg) {
        this.mainOrg = mainOrg;
    }

    /** How the entity's data rights are checked: by its main organisation field. */
    public PermissionControlType getPermissionControlType() {
        return new PermissionControlType(getMainOrg());
    }

    /** The database route of the entity's tables; by default the application prefix of its number (er_... gives er). */
    private String dbRouteKey;

    public String getDBRouteKey() {
        if (dbRouteKey != null) {
            return dbRouteKey;
        }
        String name = getName();
        int i = name == null ? -1 : name.indexOf('_');
        return i > 0 ? name.substring(0, i) : "sys";
    }

    public void setDBRouteKey(String dbRouteKey) {
        this.dbRouteKey = dbRouteKey;
    }
}
