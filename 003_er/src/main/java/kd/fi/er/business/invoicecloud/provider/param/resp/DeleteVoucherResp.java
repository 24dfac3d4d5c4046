package kd.fi.er.business.invoicecloud.provider.param.resp;

/**
 * 凭证相关接口的返回类
 */
public class DeleteVoucherResp {

}
