package kd.sdk.fi.er.extpoint.dailyreimbursebill;

import kd.bos.form.IFormView;

/**
 * 费用报销单扩展点：新单初始化时补充单据信息
 */
public interface IInitBillInfo {

    /**
     * 初始化单据信息
     *
     * @param view 单据视图
     */
    void initBillInfo(IFormView view);
}
