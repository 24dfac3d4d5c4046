/*
 * Deprecated helper whose invoke method accepts connection details, a service name, a method name
 * and arguments, and returns null without making any call.
 */
package kd.fi.er.business.isc.eas;

import java.rmi.RemoteException;
import java.util.Map;

import javax.xml.rpc.ServiceException;

@Deprecated
public class EasWebServiceUtil {

    public static final String WSFetchDataFacade = "WSFetchDataFacade";
    public static final String GETAPPROVE = "getApprove";

    public static Object invoke(Map<String, Object> easConnectionInfo, String serviceName, String methodName, Object... params)
        throws ServiceException, RemoteException {
        return null;
    }
}
