// Stand-in for the platform's IFrameMessage: a message posted to the page inside an IFrame/HTML control.
package kd.bos.entity;

import java.io.Serializable;

public class IFrameMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String type;
    private final String url;
    private final String content;

    public IFrameMessage(String type, String url, String content) {
        this.type = type;
        this.url = url;
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }
}
