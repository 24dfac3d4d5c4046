// Stand-in for the platform's AICommand: a command from the AI (chat) platform with its parameters.
package kd.bos.entity.api;

import java.util.HashMap;
import java.util.Map;

public class AICommand {

    private Map<String, Object> parameter = new HashMap<>();

    public AICommand() {
    }

    public AICommand(Map<String, Object> parameter) {
        this.parameter = parameter;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public void setParameter(Map<String, Object> parameter) {
        this.parameter = parameter;
    }
}
