// Stand-in for the platform's AIPlatformUtil: opens the AI robot of a page. The robot runs on the client, so the
// view is told to open it through its client channel.
package kd.bos.ai.util;

import java.util.HashMap;

import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class AIPlatformUtil {

    public static void invokeAIRobot(IFormView view) {
        view.getService(IClientViewProxy.class).addAction("invokeAIRobot", new HashMap<>());
    }
}
