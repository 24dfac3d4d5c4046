// Stand-in for the platform's AppInfo: the description of an application (its id and number).
package kd.bos.entity;

public class AppInfo {

    private final String id;
    private final String number;

    public AppInfo(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /** The application's id (the same as getId). */
    public String getAppId() {
        return id;
    }
}
