// Stand-in for the platform's IClientViewProxy: the view's channel of actions to the client. The client is outside
// this program, so the view records the actions for its callers to read back.
package kd.bos.form;

import java.util.Map;

public interface IClientViewProxy {

    /** Sends the client an action with its parameter (a map or a list of items). */
    void addAction(String actionName, Object param);

    void invokeControlMethod(String key, String methodName, Object... args);
}
