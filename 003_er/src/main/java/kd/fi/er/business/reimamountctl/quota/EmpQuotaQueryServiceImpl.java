package kd.fi.er.business.reimamountctl.quota;

/**
 * 员工定额查询
 */
public class EmpQuotaQueryServiceImpl implements QuotaQueryService {
}
