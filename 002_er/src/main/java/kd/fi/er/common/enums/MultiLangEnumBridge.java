package kd.fi.er.common.enums;

import java.io.Serializable;

import kd.bos.dataentity.resource.ResManager;

/**
 * Carries the default text, resource id and resource project of an enum's label, so that the label
 * is loaded in the current language when it is read, not when the enum is initialised.
 */
public class MultiLangEnumBridge implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * Looks the text up on every call, so the label follows the current user's language rather
     * than the one in force when the enum was built; no placeholder arguments are passed.
     */
    public String loadKDString() {
        return ResManager.loadKDString(description, resourceID, systemType, new Object[0]);
    }

    /**
     * Returns the localised label, not the stored default text.
     */
    public String getDescription() {
        return loadKDString();
    }
}
