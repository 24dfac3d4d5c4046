/*
 * Plain bean for one configured quick-reimbursement operation on an invoice package. It holds the
 * operation's id, name and number, the bill type it creates, the client it applies to, the handler
 * plugin path and a click sign. It has only a default constructor plus getters and setters with no
 * checks, so every field stays null until it is set.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.model;

/**
 * 发票包快速报销的操作配置（发票插件：er_invoicepginfo 的插件分录）
 */
public class OperationConfigBo {

    /**
     * 插件主键
     */
    private Long id;

    /**
     * 名称
     */
    private String name;

    /**
     * 编码
     */
    private String number;

    /**
     * 生成的单据类型
     */
    private String billType;

    /**
     * 客户端：0 移动端，1 PC 端
     */
    private String clientType;

    /**
     * 处理插件
     */
    private String pluginPath;

    /**
     * 点击标识
     */
    private String clickSign;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getClientType() {
        return clientType;
    }

    /**
     * The client kinds are text codes, as the field comment lists them, and nothing here checks
     * that the value is one of them.
     */
    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getPluginPath() {
        return pluginPath;
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    public String getClickSign() {
        return clickSign;
    }

    public void setClickSign(String clickSign) {
        this.clickSign = clickSign;
    }
}
