// Stand-in for the platform's ClientCallBackEvent: a call back that a form asked the client for, by name.
package kd.bos.form.events;

import java.util.EventObject;

public class ClientCallBackEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String name;

    public ClientCallBackEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
