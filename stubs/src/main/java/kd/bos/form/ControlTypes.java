// Stand-in for the platform's ControlTypes: the control classes a form may build from its metadata; plug-ins register
// the extra ones they use.
package kd.bos.form;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.control.Control;

public class ControlTypes {

    private static final Set<Class<? extends Control>> TYPES = ConcurrentHashMap.newKeySet();

    public static void register(Class<? extends Control> type) {
        TYPES.add(type);
    }

    public static boolean isRegistered(Class<? extends Control> type) {
        return TYPES.contains(type);
    }
}
