/*
 * Holds a default text with its resource ID and system type, and turns them into localized text
 * through ResManager.loadKDString each time the description is read. The setters change the values
 * used by later reads.
 */
package kd.fi.er.formplugin.mobile;

import kd.bos.dataentity.resource.ResManager;

import org.apache.commons.lang3.StringUtils;

public class MultiLang {

    //描述
    private String description;
    //文本在本地化资源文件中的标识
    private String resourceID;
    //本地化资源文件的系统类型
    private String systemType;

    public MultiLang(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    public String getDescription() {
        // A null or empty description returns "" without any lookup; otherwise the text is looked
        // up on every call, with description passed as the text.
        if (StringUtils.isEmpty(description)){
            return "";
        }
        return ResManager.loadKDString(description, resourceID, systemType);
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourceID() {
        return resourceID;
    }
    public void setResourceID(String resourceID) {
        this.resourceID = resourceID;
    }

    public String getSystemType() {
        return systemType;
    }
    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}
