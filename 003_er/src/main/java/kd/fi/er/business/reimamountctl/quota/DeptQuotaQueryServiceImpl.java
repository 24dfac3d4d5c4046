package kd.fi.er.business.reimamountctl.quota;

/**
 * 部门定额查询
 */
public class DeptQuotaQueryServiceImpl implements QuotaQueryService {
}
