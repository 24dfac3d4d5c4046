package kd.fi.er.common.BotpPO;

import kd.bos.entity.botp.runtime.TableDefine;

/**
 * Holds one downstream bill node: table definition, bill key and entry key. The fields are
 * package-private, so code in the same package can bypass these setters.
 */
public class downNodeBill {
    TableDefine tableDefine; // 单据默认信息
    Long pk; // 单据序号
    Long entryPk; // 子单序号

    /**
     * 设置单据序号
     * @param pk
     */
    public void setPk(Long pk){
        this.pk = pk;
    }

    /**
     * 设置子单序号
     * @param entryPk
     */
    public void setEntryPk(Long entryPk){
        this.entryPk = entryPk;
    }

    /**
     * 设置单据默认信息
     * @param tableDefine
     */
    public void setEntityType(TableDefine tableDefine){
        this.tableDefine = tableDefine;
    }

    /**
     * 获取单据序号
     * @return pk 单据序号
     */
    public Long getPk(){
        return this.pk;
    }

    /**
     * 获取子单序号
     * @return entryPk 子单序号
     */
    public Long getEntryPk(){
        return this.entryPk;
    }

    /**
     * 获取单据默认信息
     * @return tableDefine 单据默认信息
     */
    public TableDefine getTableDefine(){
        return this.tableDefine;
    }
}
