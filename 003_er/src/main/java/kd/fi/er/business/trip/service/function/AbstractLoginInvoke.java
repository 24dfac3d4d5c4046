package kd.fi.er.business.trip.service.function;

import java.util.Map;

/**
 * 商旅单点登录抽象类：login 生成登录地址，process 打开登录地址。
 * The parameters come from the caller's page, e.g. "view" (the IFormView to open the address in),
 * "employeeNumber", "businessType", "isPC", "applyBillNumber".
 */
public abstract class AbstractLoginInvoke {

    protected Map<String, Object> param;

    /**
     * This leaves param null, so setParam must be called before execute.
     */
    public AbstractLoginInvoke() {
    }

    public AbstractLoginInvoke(Map<String, Object> param) {
        this.param = param;
    }

    public Map<String, Object> getParam() {
        return param;
    }

    public void setParam(Map<String, Object> param) {
        this.param = param;
    }

    /**
     * Builds the login address with the current parameters and opens it.
     */
    public void execute() {
        // login runs first. Its address, possibly null, is what process opens.
        String loginString = login();
        process(loginString);
    }

    /**
     * 生成商旅登录地址
     */
    public abstract String login();

    /**
     * 打开商旅登录地址
     */
    protected abstract void process(String loginString);
}
