/*
 * A plain holder for one mapping between an internal record and the external id that the supplier
 * returned for it. The constructor fixes the data type and the server. The number, the inner id
 * and the outer id stay null until their setters run. The creation time is already set when the
 * object is built.
 */
package kd.fi.er.business.trip.model;

import java.util.Date;

/**
 * 商旅集成数据映射：内部数据（组织、人员、出差申请单、用车申请单）与商旅系统返回的外部id的对应关系，
 * 由 TripSyncDataMappingUtil 保存到 er_tripsync_datamapping。
 */
public class TripSyncDataMappingModel {

    /**
     * 数据类型，如 bos_org、bos_user、er_tripreq、er_dailyvehicle
     */
    private String datatype;

    /**
     * 服务商
     */
    private String server;

    /**
     * 内部数据编号
     */
    private String number;

    /**
     * 内部数据id
     */
    private Long innerdataid;

    /**
     * 外部数据id
     */
    private Long outdataid;

    /**
     * 创建时间，即建立映射的时间
     */
    private Date createtime = new Date();

    /**
     * Both arguments are stored as given, and neither is checked for null.
     */
    public TripSyncDataMappingModel(String datatype, String server) {
        this.datatype = datatype;
        this.server = server;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getInnerdataid() {
        return innerdataid;
    }

    public void setInnerdataid(Long innerdataid) {
        this.innerdataid = innerdataid;
    }

    public Long getOutdataid() {
        return outdataid;
    }

    public void setOutdataid(Long outdataid) {
        this.outdataid = outdataid;
    }

    public Date getCreatetime() {
        return createtime;
    }

    /**
     * This replaces the construction-time value. Passing null leaves the mapping with no creation
     * time.
     */
    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
