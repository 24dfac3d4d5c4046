/*
 * Wraps a reply for the expense AI channel as a type tag plus content, built only through the
 * static factories because both constructors are private. Text replies carry a string under TEXT,
 * number-card replies carry a NumCardModel under JSON, and the CARDJSON factory also stores a card
 * id and words to be read aloud.
 */
package kd.fi.er.business.ai.response;

import kd.fi.er.business.ai.response.model.NumCardModel;

public class ErAiResponseModel {
    private String type;
    private Object content;
    private Object cardId;
    private String readWords;

    /**
     * Leaves cardId and readWords null; only the four-argument constructor sets them.
     */
    private ErAiResponseModel(String type,Object content) {
        this.type = type;
        this.content = content;
    }

    private ErAiResponseModel(String type,Object content,Object cardId,String readWords) {
        this.type = type;
        this.content = content;
        this.cardId = cardId;
        this.readWords = readWords;
    }

    public static ErAiResponseModel createTextResponse(String content) {
        return new ErAiResponseModel(Type.TEXT.toString(), content);
    }

    public static ErAiResponseModel createnNumCardResponse(NumCardModel numCardModel) {
        return new ErAiResponseModel(ErAiResponseModel.Type.JSON.toString(), numCardModel);
    }

    public static ErAiResponseModel createCardJsonResponse(NumCardModel numCardModel,Object cardId,String readWords) {
        return new ErAiResponseModel(ErAiResponseModel.Type.CARDJSON.toString(), numCardModel,cardId,readWords);
    }

    public String getType() {
        return this.type;
    }

    public Object getContent() {
        return this.content;
    }

    public Object getCardId() { return this.cardId; }

    public Object getReadWords() {return this.readWords; }

    public static enum Type {
        //语言格式
        TEXT,
        //支持选项
        SELECTS,
        //请求tag
        URL,
        // 卡片格式
        JSON,
        //语音读卡
        CARDJSON;

        Type() {}

    }
}
