// Stand-in for the platform's DispatchServiceHelper: calls a micro-service by cloud, app, service name and method.
// The expense app's ("er") services are the program's own classes, found by simple name under kd.fi.er and invoked
// by reflection; services of the platform's other apps are plain stand-ins in kd.bos.servicehelper.app (APP_SERVICES),
// any other answers with a KDBizException.
package kd.bos.servicehelper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.app.BgControlService;
import kd.bos.servicehelper.app.FpzsService;
import kd.bos.servicehelper.app.ISCDataCopyService;
import kd.bos.servicehelper.app.ProjectService;
import kd.bos.servicehelper.app.ViewReceiptService;

/**
 * Calls run in-process by reflection, not as the platform's remote micro-service calls. A service
 * object is found first: OperationWebApi for BOS calls, and for business calls either the
 * program's own class or an APP_SERVICES supplier. The first public method whose name and argument
 * count match, and whose non-null arguments fit the parameter types, is then invoked. A
 * RuntimeException the method throws reaches the caller as it is, and other exceptions are
 * wrapped.
 */
public class DispatchServiceHelper {

    private static final String OWN_APP = "er";
    private static final String OWN_PACKAGE = "kd/fi/er";
    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();
    /** The other apps' services by "cloud.app.service". */
    private static final Map<String, Supplier<Object>> APP_SERVICES = Map.of(
            "isc.iscb.ISCDataCopyService", ISCDataCopyService::new,
            "imc.rim.FpzsService", FpzsService::new,
            "epm.eb.BgControlService", BgControlService::new,
            "pmgt.pmas.ProjectService", ProjectService::new,
            "tmc.bei.viewreceipt", ViewReceiptService::new);

    /**
     * Calls a service of the platform itself (BOS) by its simple name; the stand-in holds the web API service
     * (OperationWebApi).
     */
    public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... paras) {
        Object service = "OperationWebApi".equals(serviceName) ? new kd.bos.mservice.webapi.OperationWebApi() : null;
        if (service == null) {
            throw new KDBizException(String.format("The service %s.%s is not available.", appId, serviceName));
        }
        Object[] args = paras == null ? new Object[0] : paras;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method, args)) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getTargetException();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDBizException(String.format("The service %s has no method %s for these arguments.", serviceName, methodName));
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... paras) {
        Supplier<Object> appService = APP_SERVICES.get(cloudId + "." + appId + "." + serviceName);
        Object service = OWN_APP.equalsIgnoreCase(appId) ? findOwnService(serviceName) : appService == null ? null : appService.get();
        if (service == null) {
            throw new KDBizException(String.format("The service %s.%s.%s is not available.", cloudId, appId, serviceName));
        }
        Object[] args = paras == null ? new Object[0] : paras;
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method, args)) {
                try {
                    return method.invoke(service, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getTargetException();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new KDBizException(String.format("The service %s has no method %s for these arguments.", serviceName, methodName));
    }

    private static boolean accepts(Method method, Object[] args) {
        Class<?>[] types = method.getParameterTypes();
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] != null && !wrap(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        // Only int, long, boolean and double are mapped to their wrappers. For any other primitive
        // parameter, such as short or float, any non-null argument is accepted.
        return Object.class;
    }

    /** The program's class whose simple name is the service name (first letter in either case), one instance each. */
    private static Object findOwnService(String serviceName) {
        return SERVICES.computeIfAbsent(serviceName.toLowerCase(), key -> {
            String className = findClassName(serviceName);
            if (className == null) {
                return null;
            }
            try {
                return Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private static String findClassName(String serviceName) {
        String fileName = serviceName.toLowerCase() + ".class";
        try {
            Enumeration<URL> roots = DispatchServiceHelper.class.getClassLoader().getResources(OWN_PACKAGE);
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                String found = "jar".equals(root.getProtocol()) ? findInJar(root, fileName) : findInDir(new File(root.getPath()), fileName);
                if (found != null) {
                    return found;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private static String findInDir(File dir, String fileName) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                String found = findInDir(file, fileName);
                if (found != null) {
                    return found;
                }
            } else if (file.getName().toLowerCase().equals(fileName)) {
                String path = file.getPath().replace(File.separatorChar, '/');
                int start = path.lastIndexOf(OWN_PACKAGE + "/");
                return path.substring(start, path.length() - ".class".length()).replace('/', '.');
            }
        }
        return null;
    }

    private static String findInJar(URL root, String fileName) throws IOException {
        JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
        Enumeration<JarEntry> entries = jar.entries();
        while (entries.hasMoreElements()) {
            String name = entries.nextElement().getName();
            if (name.startsWith(OWN_PACKAGE + "/") && name.toLowerCase().endsWith("/" + fileName)) {
                return name.substring(0, name.length() - ".class".length()).replace('/', '.');
            }
        }
        return null;
    }
}
