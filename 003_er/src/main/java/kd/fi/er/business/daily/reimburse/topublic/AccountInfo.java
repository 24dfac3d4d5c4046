/*
 * Serializable value object for one payer bank account. It holds the payer id, account number and
 * name, the opening bank and currency as untyped keys, a default flag and an extra map.
 */
package kd.fi.er.business.daily.reimburse.topublic;

import java.io.Serializable;
import java.util.Map;

/**
 * 付款人（供应商、客户、资金组织等）的银行账户信息
 */
public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 付款人主键
     */
    private Long payerId;

    /**
     * 银行账号
     */
    private String account;

    /**
     * 账户名称
     */
    private String accountName;

    /**
     * 开户银行（主键）
     */
    private Object beBank;

    /**
     * 币别（主键）
     */
    private Object currency;

    /**
     * 是否默认账户
     */
    private boolean isDefault;

    /**
     * 扩展服务返回的附加信息
     */
    private Map<String, Object> extMap;

    public Long getPayerId() {
        return payerId;
    }

    public void setPayerId(Long payerId) {
        this.payerId = payerId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returned as Object exactly as stored; the caller must know which key type was put in.
     */
    public Object getBeBank() {
        return beBank;
    }

    public void setBeBank(Object beBank) {
        this.beBank = beBank;
    }

    public Object getCurrency() {
        return currency;
    }

    public void setCurrency(Object currency) {
        this.currency = currency;
    }

    public boolean isDefault() {
        return isDefault;
    }

    /**
     * Takes a Boolean while the field is primitive. Null and FALSE both store false, so isDefault
     * never fails on unboxing.
     */
    public void setDefault(Boolean isDefault) {
        this.isDefault = Boolean.TRUE.equals(isDefault);
    }

    public Map<String, Object> getExtMap() {
        return extMap;
    }

    /**
     * The map reference is stored as given, so later changes made by the caller show through.
     */
    public void setExtMap(Map<String, Object> extMap) {
        this.extMap = extMap;
    }
}
