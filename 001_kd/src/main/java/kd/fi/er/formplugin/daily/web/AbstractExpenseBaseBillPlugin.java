package kd.fi.er.formplugin.daily.web;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.er.formplugin.daily.web.util.ShowUserInfoUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用类单据(PC端)的基类: keeps the bill's base-info area (applier photo, applier, department, company,
 * cost department and company, telephone, position) in step with the bill.
 */
public abstract class AbstractExpenseBaseBillPlugin extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The flag is saved before the refresh and restored after, so filling the info area does
        // not mark a just-opened bill as changed.
        boolean dataChanged = this.getModel().getDataChanged();
        //初始化基本信息（电话、部门、岗位等）
        ShowUserInfoUtils.initUserInfo(this.getModel(), this.getView());
        this.getModel().setDataChanged(dataChanged);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // 基本信息区域的字段变化时刷新展示
        if (StringUtils.equalsAny(propName, "applier", "org", "company", "costdept", "costcompany", "tel", "applierpositionstr")) {
            ShowUserInfoUtils.initUserInfo(this.getModel(), this.getView());
        }
    }
}
