/*
 * Names field keys shared by base data models: creation and modification audit fields, data
 * status, enable flag, number and name.
 */
package kd.fi.er.model;

public interface BaseModelName {


    /**
     * 创建时间
     */
    String CREATETIME = "createtime";

    /**
     * 修改时间
     */
    String MODIFYTIME = "modifytime";

    /**
     * 创建人
     */
    String CREATOR = "creator";

    /**
     * 修改人
     */
    String MODIFIER = "modifier";

    /**
     * 数据状态
     */
    String STATUS = "status";

    /**
     * 使用状态
     */
    String ENABLE = "enable";

    /**
     * 编码
     */
    String NUMBER = "number";

    /**
     * 名称
     */
    String NAME = "name";

}
