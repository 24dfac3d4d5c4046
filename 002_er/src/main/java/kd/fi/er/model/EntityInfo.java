/*
 * Carries four field names describing a bill lookup: entity, queried fields, entry and source.
 * Instances come only from Builder, whose chained setters collect the values that build copies
 * into a new object. Unset values stay null, and the public fields can still change after
 * building.
 */
package kd.fi.er.model;

/**
 * 单据字段信息
 */

public class EntityInfo {

    /** 单据实体 */
    public String entityName;
    /** 查询字段 */
    public String selectFiled;
    /** 单据字段 */
    public String entryName;
    /** 源单字段 */
    public String sourceName;

    private EntityInfo(Builder builder) {
        entityName = builder.entityName;
        selectFiled = builder.selectFiled;
        entryName = builder.entryName;
        sourceName = builder.sourceName;
    }

    @Override
    public String toString() {
        // Positional arguments print as entityName:x,selectFiled:y,entryName:z,sourceName:w, with
        // null shown as null.
        return String.format("entityName:%1$s,selectFiled:%2$s,entryName:%3$s,sourceName:%4$s", entityName, selectFiled, entryName, sourceName);
    }

    public static final class Builder {
        private String entityName;
        private String selectFiled;
        private String entryName;
        private String sourceName;

        public Builder() {}

        public Builder entityName(String val) {
            entityName = val;
            return this;
        }
        public Builder selectFiled(String val) {
            selectFiled = val;
            return this;
        }
        public Builder entryName(String val) {
            entryName = val;
            return this;
        }
        public Builder sourceName(String val) {
            sourceName = val;
            return this;
        }

        /**
         * Each call makes a new EntityInfo, so one builder can produce several instances.
         */
        public EntityInfo build() {
            return new EntityInfo(this);
        }
    }
}
