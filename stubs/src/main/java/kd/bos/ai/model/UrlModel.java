// Stand-in for the platform's UrlModel: an AI reply that opens an address (title, address, text, in a frame or not).
package kd.bos.ai.model;

import java.io.Serializable;

public class UrlModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String url;

    private String content;

    private boolean iframe;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isIframe() {
        return iframe;
    }

    public void setIframe(boolean iframe) {
        this.iframe = iframe;
    }
}
