// Stand-in for the platform's MessageInfo: one message for the message centre (receivers, texts, channel, link to a bill).
package kd.bos.workflow.engine.msg.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.ILocaleString;

public class MessageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long bizDataId;
    private String entityNumber;
    private String tplScene;
    private String title;
    private String content;
    private List<Long> userIds = new ArrayList<>();
    private String type;
    private String pubaccNumber;
    private String source;
    private String notifyType;
    private ILocaleString messageTitle;
    private ILocaleString messageContent;
    private ILocaleString messageTag;
    private Date sendTime;
    private String contentUrl;
    private String mobContentUrl;
    private String operation;

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public Long getBizDataId() { return bizDataId; }
    public void setBizDataId(Long bizDataId) { this.bizDataId = bizDataId; }
    public String getEntityNumber() { return entityNumber; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public String getTplScene() { return tplScene; }
    public void setTplScene(String tplScene) { this.tplScene = tplScene; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public List<Long> getUserIds() { return userIds; }
    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPubaccNumber() { return pubaccNumber; }
    public void setPubaccNumber(String pubaccNumber) { this.pubaccNumber = pubaccNumber; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getNotifyType() { return notifyType; }
    public void setNotifyType(String notifyType) { this.notifyType = notifyType; }
    public ILocaleString getMessageTitle() { return messageTitle; }
    public void setMessageTitle(ILocaleString messageTitle) { this.messageTitle = messageTitle; }
    public ILocaleString getMessageContent() { return messageContent; }
    public void setMessageContent(ILocaleString messageContent) { this.messageContent = messageContent; }
    public ILocaleString getMessageTag() { return messageTag; }
    public void setMessageTag(ILocaleString messageTag) { this.messageTag = messageTag; }
    public Date getSendTime() { return sendTime; }
    public void setSendTime(Date sendTime) { this.sendTime = sendTime; }
    public String getContentUrl() { return contentUrl; }
    public void setContentUrl(String contentUrl) { this.contentUrl = contentUrl; }
    public String getMobContentUrl() { return mobContentUrl; }
    public void setMobContentUrl(String mobContentUrl) { this.mobContentUrl = mobContentUrl; }
    public String getOperation() { return operation; }
    public void setOperation(String operation) { this.operation = operation; }

    @Override
    public String toString() {
        return "MessageInfo{bizDataId=" + bizDataId + ", entityNumber=" + entityNumber + ", tplScene=" + tplScene
            + ", title=" + (title != null ? title : messageTitle) + ", userIds=" + userIds + ", type=" + type
            + ", notifyType=" + notifyType + ", contentUrl=" + contentUrl + "}";
    }
}
