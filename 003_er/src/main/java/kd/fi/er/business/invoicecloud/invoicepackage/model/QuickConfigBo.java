/*
 * Holds one cached image-archive configuration entry: its identity, the bill form it opens, its
 * creator and organisation, a plugin reference, a menu icon and the client operation settings. The
 * process services read srcFormId and name to fill the bill-opening parameter. They read the
 * operation settings to fill custom parameters, so a config must be populated before any service
 * runs.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.model;

import java.util.Date;

public class QuickConfigBo {

    /**
     * 影像归档缓存配置项主键
     */
    private Long id;
    /**
     * 影像归档缓存配置项编号
     */
    private String number;
    /**
     * 影像归档缓存配置项名称
     */
    private String name;
    /**
     * 适用单据
     */
    private String srcFormId;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 创建组织
     */
    private Long createOrg;
    /**
     * 影像归资插件
     */
    private Long invoicePlugin;

    /**
     * 客户端操作配置
     */
    private OperationConfigBo operation = new OperationConfigBo();

    /**
     * 创建组织id
     */
    private Long createOrgId;
    /**
     * 菜单图标
     */
    private String menuImg;


    public Long getInvoicePlugin() {
        return invoicePlugin;
    }

    public void setInvoicePlugin(Long invoicePlugin) {
        this.invoicePlugin = invoicePlugin;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getCreateOrg() {
        return createOrg;
    }

    public void setCreateOrg(Long createOrg) {
        this.createOrg = createOrg;
    }

    /**
     * The default mobile build service uses this value as the form id of the bill it opens.
     */
    public String getSrcFormId() {
        return srcFormId;
    }

    public void setSrcFormId(String srcFormId) {
        this.srcFormId = srcFormId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMenuImg() {
        return menuImg;
    }

    public void setMenuImg(String menuImg) {
        this.menuImg = menuImg;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * There is no setter, so this getter returns the settings object created with the config,
     * never null. Callers change the settings through it in place.
     */
    public OperationConfigBo getOperation() {
        return operation;
    }

    public Long getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(Long createOrgId) {
        this.createOrgId = createOrgId;
    }
}
