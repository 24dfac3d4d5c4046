// Stand-in for the platform's MobileFormShowParameter: show parameters of a mobile form.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private boolean sendToClient = true;

    /** Whether the form is sent to the client to show (false: opened on the server only). */
    public boolean isSendToClient() {
        return sendToClient;
    }

    public void setSendToClient(boolean sendToClient) {
        this.sendToClient = sendToClient;
    }
}
