// Stand-in for the platform's AppParam: the key of an application's parameters (app, view type, org, account book).
package kd.bos.entity.param;

import java.util.Objects;

public class AppParam {

    private String appId;
    private String viewType;
    private Long orgId;
    private Long actBookId;

    public AppParam() {
    }

    public AppParam(String appId, String viewType, Long orgId, Long actBookId) {
        this.appId = appId;
        this.viewType = viewType;
        this.orgId = orgId;
        this.actBookId = actBookId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getActBookId() {
        return actBookId;
    }

    public void setActBookId(Long actBookId) {
        this.actBookId = actBookId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppParam)) {
            return false;
        }
        AppParam other = (AppParam) o;
        return Objects.equals(appId, other.appId) && Objects.equals(viewType, other.viewType)
                && Objects.equals(orgId, other.orgId) && Objects.equals(actBookId, other.actBookId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(appId, viewType, orgId, actBookId);
    }

    @Override
    public String toString() {
        return appId + "/" + viewType + "/" + orgId + "/" + actBookId;
    }
}
