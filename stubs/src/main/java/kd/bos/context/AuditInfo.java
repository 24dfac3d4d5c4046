// Stand-in for the platform's audit information of a request: which service the request runs in.
package kd.bos.context;

public class AuditInfo {
    private String serviceName;

    public AuditInfo(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
