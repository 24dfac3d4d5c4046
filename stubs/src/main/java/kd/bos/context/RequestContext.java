// Stand-in for the platform's RequestContext: one signed-in user and organisation, their ids from the settings file
// kd-context.properties (each overridable by the system property of the same name).
package kd.bos.context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RequestContext {

    private static final Properties SETTINGS = new Properties();
    private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<>();

    static {
        try (InputStream in = RequestContext.class.getResourceAsStream("/kd-context.properties")) {
            if (in != null) {
                SETTINGS.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String userId = setting("kd.userId");
    private String userName = setting("kd.userName");
    private long orgId = Long.parseLong(setting("kd.orgId"));
    private String accountId = setting("kd.accountId");
    private String tenantId = setting("kd.tenantId");
    private String traceId = setting("kd.traceId");
    private String clientFullContextPath = setting("kd.clientFullContextPath");

    private static String setting(String key) {
        return System.getProperty(key, SETTINGS.getProperty(key));
    }

    public static RequestContext get() {
        return getOrCreate();
    }

    public static RequestContext getOrCreate() {
        RequestContext rc = CURRENT.get();
        if (rc == null) {
            rc = new RequestContext();
            CURRENT.set(rc);
        }
        return rc;
    }

    public static void set(RequestContext rc) {
        CURRENT.set(rc);
    }

    public static RequestContext copy(RequestContext rc) {
        RequestContext c = new RequestContext();
        c.userId = rc.userId;
        c.userName = rc.userName;
        c.orgId = rc.orgId;
        c.accountId = rc.accountId;
        c.tenantId = rc.tenantId;
        c.traceId = rc.traceId;
        c.clientFullContextPath = rc.clientFullContextPath;
        return c;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getCurrUserId() {
        return Long.parseLong(userId);
    }

    public String getUserName() {
        return userName;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getClientFullContextPath() {
        return clientFullContextPath;
    }

    /** The address of the client's server (the web application's base address). */
    public String getClientUrl() {
        return clientFullContextPath;
    }

    /** The kind of client the user signed in from (setting kd.client). */
    public String getClient() {
        return setting("kd.client");
    }

    /** The address the user signed in from (setting kd.loginIP). */
    public String getLoginIP() {
        return setting("kd.loginIP");
    }

    /** The service the request runs in: the setting "kd.serviceName" (default "er"). */
    private final AuditInfo audit = new AuditInfo(setting("kd.serviceName") != null ? setting("kd.serviceName") : "er");

    public AuditInfo getAudit() {
        return audit;
    }
}
