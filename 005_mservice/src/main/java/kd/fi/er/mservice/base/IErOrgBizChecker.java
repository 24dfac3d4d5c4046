package kd.fi.er.mservice.base;

/**
 * 组织职能取消校验服务: the organisation service asks the expense application, before an organisation
 * loses its expense-accounting function, whether any expense bill still references it.
 */
public interface IErOrgBizChecker {

    /**
     * Returns null when the function may be removed, otherwise a localized message saying why not.
     */
    String checkBizClear(long bizOrgId);
}
