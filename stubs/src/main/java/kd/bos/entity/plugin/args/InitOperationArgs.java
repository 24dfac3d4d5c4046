// Stand-in for the platform's InitOperationArgs: what an operation plug-in is initialised with, its operation and entity.
package kd.bos.entity.plugin.args;

import java.util.Map;

import kd.bos.entity.MainEntityType;

public class InitOperationArgs {

    private final Map<String, Object> operateMeta;
    private final MainEntityType entityType;

    public InitOperationArgs(Map<String, Object> operateMeta, MainEntityType entityType) {
        this.operateMeta = operateMeta;
        this.entityType = entityType;
    }

    public Map<String, Object> getOperateMeta() {
        return operateMeta;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }
}
