// Stand-in for the platform's AppMenuInfo: one menu of an application: the form it opens and how.
package kd.bos.entity;

public class AppMenuInfo {

    private final String id;
    private final String name;
    private final String formId;
    private final String paramType;
    private final String params;
    private final String openType;
    private final String permission;

    /** paramType: the class of show parameter (e.g. BillShowParameter); params: its settings as JSON. */
    public AppMenuInfo(String id, String name, String formId, String paramType, String params, String openType,
                       String permission) {
        this.id = id;
        this.name = name;
        this.formId = formId;
        this.paramType = paramType;
        this.params = params;
        this.openType = openType;
        this.permission = permission;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFormId() {
        return formId;
    }

    public String getParamType() {
        return paramType;
    }

    public String getParams() {
        return params;
    }

    public String getOpenType() {
        return openType;
    }

    /** The permission item the menu needs. */
    public String getPermission() {
        return permission;
    }
}
