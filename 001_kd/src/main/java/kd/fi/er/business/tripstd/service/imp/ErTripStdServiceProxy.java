/*
 * Wraps a trip standard service in a JDK dynamic proxy. Each call goes to the wrapped service, and
 * a successful call is logged with the bill, method, arguments, result and time taken.
 */
package kd.fi.er.business.tripstd.service.imp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.tripstd.service.IErTripStdService;

/**
 * 差旅标准服务代理：把每次取标准的调用转给实际的服务，并按单据记录调用参数、结果和耗时。
 */
public class ErTripStdServiceProxy implements InvocationHandler {

    private static final Log logger = LogFactory.getLog(ErTripStdServiceProxy.class);

    private final IErTripStdService tripStdService;

    /**
     * 取标准的单据
     */
    private final DynamicObject bill;

    public ErTripStdServiceProxy(IErTripStdService tripStdService, DynamicObject bill) {
        this.tripStdService = tripStdService;
        this.bill = bill;
    }

    /**
     * 代理后的差旅标准服务
     */
    public IErTripStdService getInstance() {
        // The proxy implements only IErTripStdService, and every method called on it runs through
        // invoke below.
        return (IErTripStdService) Proxy.newProxyInstance(IErTripStdService.class.getClassLoader(),
                new Class<?>[] {IErTripStdService.class}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The time is taken before the call, so the logged duration covers the wrapped service
        // call.
        long start = System.currentTimeMillis();
        Object result;
        try {
            // Arguments are passed unchanged, and the result is returned as is.
            result = method.invoke(tripStdService, args);
        } catch (InvocationTargetException e) {
            // The wrapped exception is rethrown so callers see the service's own exception; a
            // failed call is not logged.
            throw e.getTargetException();
        }
        logger.info(String.format("差旅标准,单据:%s,方法:%s,参数:%s,结果:%s,耗时:%sms", getBillNo(), method.getName(),
                args == null ? "[]" : Arrays.toString(args), result, System.currentTimeMillis() - start));
        return result;
    }

    private String getBillNo() {
        if (bill == null) {
            return null;
        }
        // The bill number is used when the bill has a billno property, and otherwise its primary
        // key; a null bill logs null.
        return bill.containsProperty("billno") ? bill.getString("billno") : String.valueOf(bill.getPkValue());
    }
}
