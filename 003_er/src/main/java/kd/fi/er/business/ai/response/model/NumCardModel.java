/*
 * Plain holder for a number card: a title, words to read aloud, a list of card rows as maps and a
 * map of extra data, each read and written through a getter and setter pair.
 */
package kd.fi.er.business.ai.response.model;

import java.util.List;
import java.util.Map;

/**
 * @ClassName : NumCardModel
 * @Description : 数字卡片对象
 */
public class NumCardModel {
    //标题和头部颜色模式
    private String title;
    //语音读卡
    private String readWords;
    //卡片列表
    private List<Map<String,Object>> cardBody;
    private Map<String,Object> dataParam;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReadWords() {return this.readWords;}

    public void setReadWords(String readWords) {
        this.readWords = readWords;
    }

    public List<Map<String,Object>> getCardBody() {
        return this.cardBody;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in the card.
     */
    public void setCardBody(List<Map<String,Object>> cardBody) {
        this.cardBody = cardBody;
    }

    public Map<String, Object> getDataParam() {
        return this.dataParam;
    }

    public void setDataParam(Map<String, Object> dataParam) {
        this.dataParam = dataParam;
    }
}
