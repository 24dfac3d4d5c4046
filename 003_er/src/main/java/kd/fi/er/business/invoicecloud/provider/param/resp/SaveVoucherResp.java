package kd.fi.er.business.invoicecloud.provider.param.resp;

/**
 * 保存单据和发票关联关系响应
 */
public class SaveVoucherResp {
}
