// Stand-in for the platform's ResponseModel: the reply of an AI (chat) command: a type and its content.
package kd.bos.ai.model;

import java.io.Serializable;

public class ResponseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kinds of reply. */
    public enum Type {
        TEXT, URL, SELECTS
    }

    private String type;

    private Object content;

    public ResponseModel() {
    }

    public ResponseModel(String type, Object content) {
        this.type = type;
        this.content = content;
    }

    public static ResponseModel createTextResponse(String text) {
        return new ResponseModel(Type.TEXT.toString(), text);
    }

    public static ResponseModel createUrlResponse(UrlModel url) {
        return new ResponseModel(Type.URL.toString(), url);
    }

    public static ResponseModel createSelectsResponse(SelectsModel selects) {
        return new ResponseModel(Type.SELECTS.toString(), selects);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
