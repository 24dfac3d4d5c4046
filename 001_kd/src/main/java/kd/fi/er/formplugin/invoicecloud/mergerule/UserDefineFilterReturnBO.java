package kd.fi.er.formplugin.invoicecloud.mergerule;

/**
 * 自定义筛选界面返回给父页面的数据: a readable description of the filter and the filter itself as JSON.
 */
public class UserDefineFilterReturnBO {

    /** 过滤条件描述 */
    private String desc;

    /** 过滤条件(json) */
    private String filterConJson;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFilterConJson() {
        return filterConJson;
    }

    /**
     * Kept as text and not parsed here.
     */
    public void setFilterConJson(String filterConJson) {
        this.filterConJson = filterConJson;
    }
}
