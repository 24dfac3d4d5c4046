/*
 * Sends message-center notifications about expense and trip bills through
 * MessageCenterServiceHelper. Before sending, each path uses getChannelNos or the older
 * getMessageTemplateGroupByChannel to find enabled message channels that have a template for the
 * scene and entity. It then builds one MessageInfo per bill and sends it once per channel, setting
 * the notify type to that channel's number. Send failures are logged and skipped rather than
 * thrown. The trip order path can gate bills on a company auto-send parameter and counts notices
 * in noticetimes; the department expense list path counts sends in msgcount.
 */
package kd.fi.er.business.message;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.CarTypeEnum;

import org.apache.commons.lang.StringUtils;

public class ErMessageServiceHelper {
    private static final Log logger = LogFactory.getLog(ErMessageServiceHelper.class);
    //费控消息场景
    public static final String ER_CAS_PAY_SCENE = "er_cas_pay";
    public static final String TRIP_ORDER_CHANGE_SCENE = "trip_order_change";
    public static final String TRIP_REQBILLSYNCMSG_SCENE = "trip_reqbillsyncmsg";
    public static final String TRIP_ORDER_NOTICE_CONFRIM_SCENE = "trip_order_notice_confrim";
    //部门费用清单消息场景
    public static final String ER_CHECKING_EXP_LIST_MSG = "er_checking_exp_list_msg";
    /**
     * Maps each of the four trip bill entities to the template scene used by
     * sendTripOrderConfrimMessage; an entity not listed yields a null scene for the channel
     * lookup.
     */
    private static final Map<String, String> map = new HashMap<>(6);

    static {
        map.put("er_vehiclebill", "trip_order_notice_confrim_vehicle");
        map.put("er_hotelbill", "trip_order_notice_confrim_hotel");
        map.put("er_planebill", "trip_order_notice_confrim_plane");
        map.put("er_trainbill", "trip_order_notice_confrim_train");
    }


    private ErMessageServiceHelper() {
    }

    /**
     * Sends one message per bill to the single user held in the userPropertyName reference, on
     * every channel found for the scene and entity. A null or empty array, or no matching channel,
     * returns before anything is sent. Bills whose property is not a DynamicObject are logged and
     * skipped.
     */
    public static void sendMessageByBillDO(String scene, String entityNumber, DynamicObject[] billArray, String userPropertyName) {
        if (billArray == null || billArray.length < 1) {
            return;
        }
        // Channels are resolved once for the whole batch and handed to sendMsg, so sendMsg does
        // not query them again for each bill.
        Set<String> channelNos = getChannelNos(scene, entityNumber);
        if (channelNos == null || channelNos.size() < 1) {
            return;
        }
        for (DynamicObject billObj : billArray) {
            Object user = billObj.get(userPropertyName);
            if (!(user instanceof DynamicObject)) {
                logger.info("ErMessageServiceHelper>>>user类型匹配失败" + user);
                continue;
            }
            // The bill and user primary keys are cast to Long, so both entities must use Long keys
            // or a ClassCastException is thrown.
            Long billId = (Long) billObj.getPkValue();
            List<Long> userIds = new ArrayList();
            userIds.add((Long) ((DynamicObject) user).getPkValue());
            logger.info(String.format("费控发送消息,消息场景为:%s,单据实体标识为:%s,单据ID为:%s,消息接收用户为:%s", scene, entityNumber, billId, userIds));
            sendMsg(channelNos, scene, entityNumber, billId, userIds);
        }
    }

    /**
     * Sends a message for each bill ID to the same user list. The log line comes before the empty
     * checks, so a call that ends up sending nothing is still recorded.
     */
    public static void sendMessageByBillId(String scene, String entityNumber, Set<Long> billIds, List<Long> userIds) {
        logger.info(String.format("费控发送消息,消息场景为:%s,单据实体标识为:%s,单据IDs为:%s,消息接收用户为:%s", scene, entityNumber, billIds, userIds));
        if (billIds == null || billIds.size() < 1) {
            return;
        }
        Set<String> channelNos = getChannelNos(scene, entityNumber);
        if (channelNos == null || channelNos.size() < 1) {
            return;
        }
        for (Long billId : billIds) {
            sendMsg(channelNos, scene, entityNumber, billId, userIds);
        }
    }

    /**
     * Sends one MessageInfo per channel for a single bill. With no users it returns at once; with
     * an empty channel set it looks the channels up itself and returns if there are still none. A
     * KDException from a send is logged and the loop moves on to the next channel, while any other
     * exception propagates to the caller.
     */
    private static void sendMsg(Set<String> channelNos, String scene, String entityNumber, Long billId, List<Long> userIds) {
        if (userIds == null || userIds.size() < 1) {
            return;
        }
        if (channelNos == null || channelNos.size() < 1) {
            channelNos = getChannelNos(scene, entityNumber);
        }
        if (channelNos == null || channelNos.size() < 1) {
            return;
        }

        for (String channelNo : channelNos) {
            MessageInfo msg = new MessageInfo();
            msg.setBizDataId(billId);
            msg.setEntityNumber(entityNumber);
            msg.setTplScene(scene);
            msg.setTitle(ResManager.loadKDString("费用单据状态提醒", "ErMessageServiceHelper_0", "fi-er-business", new Object[0]));
            msg.setUserIds(userIds);
            msg.setType("message");
            msg.setPubaccNumber("flowassist");
            msg.setSource(ResManager.loadKDString("人人费用", "ErMessageServiceHelper_1", "fi-er-business", new Object[0]));
            // The notify type is the channel number, so each copy of the message goes out through
            // exactly one channel.
            msg.setNotifyType(channelNo);
            logger.info("Send meassage info:" + msg);

            try {
                MessageCenterServiceHelper.sendMessage(msg);
            } catch (KDException e) {
                logger.info("发送消息为：" + msg + ",excepMessage:" + e.getMessage());
            }
        }

    }

    /**
     * Keeps the number of each enabled msg_channel record that has at least one message template
     * for the given scene and entity. The returned set is a new HashSet, empty when no channel
     * qualifies, and callers treat empty as nothing to send. Example: if channels A and B are
     * enabled and only B has a template for the scene on that entity, the result is {B}.
     */
    private static Set<String> getChannelNos(String scene, String entityNumber) {
        // Only the number field is loaded, and the records come from the cache rather than a fresh
        // query.
        Map<Object, DynamicObject> channelMap = BusinessDataServiceHelper.loadFromCache("msg_channel", "number", new QFilter[]{new QFilter("enable", "=", true)});
        Set<String> channelNos = new HashSet();
        channelMap.forEach((k, v) -> {
            String chNumber = v.getString("number");
            List<String> templateList = MessageCenterServiceHelper.getMessageTemplateByFilters("message", chNumber, scene, entityNumber);
            if (!templateList.isEmpty()) {
                channelNos.add(chNumber);
            }

        });
        return channelNos;
    }

    /**
     * Older path that loads channels with a direct query and sends one message for every channel
     * and bill pair. The user property may hold either a Long ID or a user object. It catches
     * every Exception from the send, not only KDException. If no channel has a template, billArray
     * is never read, so a null array fails only when some channel matches.
     */
    @Deprecated
    public static void sendMessage(DynamicObject[] billArray, String entityNumber, String userPropertyName, String scene) {
        DynamicObject[] channels = BusinessDataServiceHelper.load("msg_channel", "number", (new QFilter("enable", "=", true)).toArray());
        Map<String, List<String>> msgTplGroupByChannel = getMessageTemplateGroupByChannel(entityNumber, scene, channels);
        if (msgTplGroupByChannel.size() > 0) {
            logger.info("Meassage tpl info:" + msgTplGroupByChannel);

            for (Map.Entry<String, List<String>> entry : msgTplGroupByChannel.entrySet()) {
                for (DynamicObject billObj : billArray) {
                    MessageInfo msg = new MessageInfo();
                    List<Long> userIds = new ArrayList();
                    Object user = billObj.get(userPropertyName);
                    if (user instanceof Long) {
                        userIds.add((Long) user);
                    } else {
                        if (!(user instanceof DynamicObject)) {
                            logger.info("ErMessageServiceHelper>>>user类型匹配失败" + user);
                            // Because channels form the outer loop, a bill with an unusable user
                            // is skipped and logged once per channel.
                            continue;
                        }

                        userIds.add((Long) ((DynamicObject) user).getPkValue());
                    }

                    msg.setBizDataId((Long) billObj.getPkValue());
                    msg.setEntityNumber(entityNumber);
                    msg.setTplScene(scene);
                    msg.setTitle(ResManager.loadKDString("费用单据状态提醒", "ErMessageServiceHelper_0", "fi-er-business", new Object[0]));
                    msg.setUserIds(userIds);
                    msg.setType("message");
                    msg.setPubaccNumber("flowassist");
                    msg.setSource(ResManager.loadKDString("人人费用", "ErMessageServiceHelper_1", "fi-er-business", new Object[0]));
                    msg.setNotifyType(String.valueOf(entry.getKey()));
                    logger.info("Send meassage info:" + msg);

                    try {
                        MessageCenterServiceHelper.sendMessage(msg);
                    } catch (Exception e) {
                        logger.info("发送消息为：" + msg + ",excepMessage:" + e.getMessage());
                    }
                }
            }
        }

    }

    @Deprecated
    private static Map<String, List<String>> getMessageTemplateGroupByChannel(String entityNumber, String scene, DynamicObject[] channels) {
        Map<String, List<String>> messageTemplGroupByChannel = new HashMap();

        for (DynamicObject channel : channels) {
            String chNumber = channel.getString("number");
            List<String> templateList = MessageCenterServiceHelper.getMessageTemplateByFilters("message", chNumber, scene, entityNumber);
            if (!templateList.isEmpty()) {
                messageTemplGroupByChannel.put(chNumber, templateList);
            }
        }

        return messageTemplGroupByChannel;
    }

    /**
     * 发送订单确认通知：订单需要进行确认，请尽快处理
     */
    public static List<MessageInfo> sendTripOrderConfrimMessage(DynamicObject[] billArray, String entityNumber, boolean check, boolean save) {
        // Groups bills by their auto-send parameter key joined with the company ID, so bills of
        // the same kind and company share one parameter check. Example: a hotel bill and a plane
        // bill of company 100 both land in group phtautosend100, while a travel vehicle bill of
        // that company lands in tripvehicleautosend100.
        Map<String, List<DynamicObject>> orderMap = Arrays.stream(billArray).collect(Collectors.groupingBy(e -> getSysParamKey(e) + ErCommonUtils.getPk(e.getDynamicObject("company"))));
        List<MessageInfo> messageInfoList = new ArrayList<>(billArray.length);
        List<DynamicObject> saveList = new ArrayList<>(billArray.length);
        for (Map.Entry<String, List<DynamicObject>> entry : orderMap.entrySet()) {
            // Every bill in a group has the same company ID and parameter key, because both are
            // part of the group key, so the first bill stands in for the whole group.
            Long companyId = ErCommonUtils.getPk(entry.getValue().get(0).getDynamicObject("company"));
            // check为true时需开启了自动发送通知
            if (!check || autoSend(companyId, entry.getValue().get(0))) {
                for (DynamicObject d : entry.getValue()) {
                    // Bills are collected only when save is true; only collected bills get their
                    // noticetimes raised and are persisted at the end.
                    if (save) {
                        saveList.add(d);
                    }
                    MessageInfo message = new MessageInfo();
                    ILocaleString title = new LocaleString();
                    String titleName = ResManager.loadKDString("订单需要进行确认，请尽快处理。", "ErMessageServiceHelper_3", "fi-er-formplugin");
                    title.setLocaleValue_en(titleName);
                    title.setLocaleValue_zh_CN(titleName);
                    title.setLocaleValue_zh_TW("");
                    message.setMessageTitle(title);
                    ILocaleString content = new LocaleString();
                    String contentName = ResManager.loadKDString("订单需要进行确认，请尽快处理。", "ErMessageServiceHelper_3", "fi-er-formplugin");
                    content.setLocaleValue_en(contentName);
                    content.setLocaleValue_zh_CN(contentName);
                    content.setLocaleValue_zh_TW("");
                    message.setMessageContent(content);
                    ILocaleString tag = new LocaleString();
                    tag.setLocaleValue(ResManager.loadKDString("订单确认通知", "ErMessageServiceHelper_2", "fi-er-business"));
                    message.setMessageTag(tag);

                    List<Long> userIds = new ArrayList<>(1);
                    // Each message has exactly one recipient, the user referenced by the bill's
                    // sourcebookedid field.
                    userIds.add(ErCommonUtils.getPk(d.getDynamicObject("sourcebookedid")));
                    message.setUserIds(userIds);
                    message.setSendTime(new Date(System.currentTimeMillis()));

                    Map<String, Object> param = new HashMap<>(1);
                    param.put("app", "tra");
                    // Asks the message center for a link to the bill, passing the mobile form
                    // number (entity number plus _mob), the bill ID and app=tra.
                    final Map<String, Object> urlMap = MessageCenterServiceHelper.builMessageUrl(entityNumber, entityNumber + "_mob", Long.valueOf(d.getPkValue().toString()), param);
                    logger.info("构建消息平台url :{}", JSON.toJSONString(urlMap));
                    String url = "";
                    // If the result has both code and data, data is used as the URL; otherwise the
                    // mobile link is assembled by hand. Example: entity er_hotelbill with key 42
                    // gives the domain URL plus /mobile.html?accountId=<current
                    // account>#/form/er_hotelbill_mob?pkId=42&app=tra.
                    if (null != urlMap && null != urlMap.get("code") && null != urlMap.get("data")) {
                        url = urlMap.get("data").toString();
                    } else {
                        String accountId = RequestContext.get().getAccountId();
                        url = String.format("%s/mobile.html?accountId=%s#/form/%s_mob?pkId=%s&app=tra", UrlService.getDomainContextUrl(), accountId, entityNumber, d.getPkValue());
                    }

                    message.setContentUrl(url);
                    message.setMobContentUrl(url);

                    message.setBizDataId(Long.valueOf(d.getPkValue().toString()));
                    message.setEntityNumber(entityNumber);

                    message.setOperation("view");
                    messageInfoList.add(message);
                }
            }

        }
        // 找出需要发送的消息渠道chId
        Set<String> channelNos = getChannelNos(map.get(entityNumber), entityNumber);
        // The scene comes from the entity map. The same MessageInfo objects are reused for each
        // channel, with notify type and scene overwritten before each send. Every successful send
        // adds 1 to noticetimes on the collected bill with that ID, so a bill sent on two channels
        // goes up by 2. A failed send is logged, and that bill's count is left unchanged for that
        // channel.
        channelNos.stream().forEach(e -> messageInfoList.forEach(m -> {
            m.setNotifyType(e);
            m.setTplScene(map.get(entityNumber));
            try {
                MessageCenterServiceHelper.sendMessage(m);
                logger.info("订单通知消息：{}", JSON.toJSONString(m));
                for (DynamicObject dynamicObject : saveList) {
                    logger.info("saveList>>>>>>" + saveList + ">>>>>>size" + saveList.size());
                    // Matches by comparing the message's business ID with the bill key converted
                    // through its string form to Long.
                    if (m.getBizDataId().equals(Long.valueOf(dynamicObject.getPkValue().toString()))) {
                        dynamicObject.set("noticetimes", dynamicObject.getInt("noticetimes") + 1);
                    }
                }
            } catch (Exception ex) {
                logger.info("发送消息为：" + JSON.toJSONString(m) + ",excepMessage:" + ex.getMessage());
            }
        }));
        // The collected bills are saved in one call after all sends, even when no channel matched,
        // in which case noticetimes are unchanged.
        if (saveList.size() > 0) {
            SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
        }
        // Returns every built message, whether it was sent, failed or had no channel.
        return messageInfoList;
    }

    /**
     * 部门费用清单消息
     */
    public static List<MessageInfo> sendMsgOfcheckingExpList(DynamicObject[] billArray, String entityNumber) {
        // Builds one message per bill whose needsend flag is set, addressed to every user in the
        // bill's user collection and linking to the bill by its id field.
        List<MessageInfo> messageInfoList = new ArrayList<>(billArray.length);
        for (DynamicObject dynamicObject : billArray) {
            logger.info("部门费用消息推送:{}", dynamicObject.getString("billno"));
            if (!dynamicObject.getBoolean("needsend")) {
                logger.info("部门费用消息推送，该单据关闭了是否需要推送按钮，{}", dynamicObject.getString("billno"));
                continue;
            }
            DynamicObjectCollection users = dynamicObject.getDynamicObjectCollection("user");
            String costdeptName = dynamicObject.getDynamicObject("costdept").getString("name");
            Date period = dynamicObject.getDate("period");
            String formid = dynamicObject.getString("formid");
            // The label starts as the plane text, so a formid not matched by any case keeps it. A
            // null formid makes the switch throw a NullPointerException.
            String formname = ResManager.loadKDString("机票", "ErMessageServiceHelper_10", "fi-er-business");
            switch (formid) {
                case "er_planecheckingbill":
                    formname = ResManager.loadKDString("机票", "ErMessageServiceHelper_10", "fi-er-business");
                    break;
                case "er_hotelcheckingbill":
                    formname = ResManager.loadKDString("酒店", "ErMessageServiceHelper_12", "fi-er-business");
                    break;
                case "er_traincheckingbill":
                    formname = ResManager.loadKDString("火车", "ErMessageServiceHelper_13", "fi-er-business");
                    break;
                case "er_vehiclecheckingbill":
                    formname = ResManager.loadKDString("用车", "ErMessageServiceHelper_11", "fi-er-business");
                    break;
                default:
                    break;
            }
            Long id = dynamicObject.getLong("id");

            List<Long> userIds = new ArrayList<>(users.size());
            for (DynamicObject user : users) {
                // Each user row holds its user in fbasedataid; the key is parsed from its string
                // form into a Long.
                userIds.add(Long.parseLong(user.getDynamicObject("fbasedataid").getPkValue().toString()));
            }
            MessageInfo message = new MessageInfo();
            ILocaleString title = new LocaleString();
            // The title concatenates the period formatted as year-month, the cost department name,
            // the bill type label and the expense list text, with no separators.
            String titleName = String.format("%1$s%2$s%3$s%4$s", TripCommonUtil.date2TimeStamp(period, "yyyy-MM"), costdeptName, formname,
                    ResManager.loadKDString("费用清单", "ErMessageServiceHelper_15", "fi-er-business"),
                    ResManager.loadKDString("请尽快查阅！", "ErMessageServiceHelper_16", "fi-er-business"));
            title.setLocaleValue_en(titleName);
            title.setLocaleValue_zh_CN(titleName);
            title.setLocaleValue_zh_TW("");
            message.setMessageTitle(title);
            ILocaleString content = new LocaleString();
            content.setLocaleValue_en(ResManager.loadKDString("请尽快查阅！", "ErMessageServiceHelper_16", "fi-er-business"));
            content.setLocaleValue_zh_CN(ResManager.loadKDString("请尽快查阅！", "ErMessageServiceHelper_16", "fi-er-business"));
            content.setLocaleValue_zh_TW("");
            message.setMessageContent(content);
            ILocaleString tag = new LocaleString();
            // The tag reuses the full title rather than a fixed label.
            tag.setLocaleValue(titleName);
            message.setMessageTag(tag);
            message.setUserIds(userIds);
            message.setSendTime(new Date(System.currentTimeMillis()));

            Map<String, Object> param = new HashMap<>(1);
            param.put("app", "tra");
            // The link is built the same way as for trip orders, except that the bill's id field
            // is used as the key.
            final Map<String, Object> urlMap = MessageCenterServiceHelper.builMessageUrl(entityNumber, entityNumber + "_mob", id, param);
            logger.info("构建消息平台url :{}", JSON.toJSONString(urlMap));
            String url = "";
            if (null != urlMap && null != urlMap.get("code") && null != urlMap.get("data")) {
                url = urlMap.get("data").toString();
            } else {
                String accountId = RequestContext.get().getAccountId();
                url = String.format("%s/mobile.html?accountId=%s#/form/%s_mob?pkId=%s&app=tra", UrlService.getDomainContextUrl(), accountId, entityNumber, id);
            }
            message.setContentUrl(url);
            message.setMobContentUrl(url);
            message.setBizDataId(id);
            message.setType("message");
            message.setEntityNumber(entityNumber);
            message.setOperation("view");
            messageInfoList.add(message);
        }
        logger.info("部门费用消息推送 messageInfoList:{}", JSON.toJSONString(messageInfoList));
        // 找出需要发送的消息渠道chId
        Set<String> channelNos = getChannelNos(ER_CHECKING_EXP_LIST_MSG, entityNumber);
        // Each message is sent once per channel matching the department expense list scene. After
        // each successful send, the bill with the same id has msgcount raised by 1 and is saved
        // immediately, so a bill sent on two channels is saved twice and its count rises by 2.
        // Bills skipped for needsend never match, because no message carries their ID.
        channelNos.stream().forEach(e -> messageInfoList.forEach(m -> {
            m.setNotifyType(e);
            m.setTplScene(ER_CHECKING_EXP_LIST_MSG);
            try {
                MessageCenterServiceHelper.sendMessage(m);
                logger.info("部门费用清单消息：{}", JSON.toJSONString(m));
                logger.info(">>>>当前登录人ID>>>>" + RequestContext.get().getUserId());
                for (DynamicObject dynamicObject : billArray) {
                    if (m.getBizDataId().equals(dynamicObject.getLong("id"))) {
                        dynamicObject.set("msgcount", dynamicObject.getInt("msgcount") + 1);
                        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
                    }
                }
            } catch (Exception ex) {
                logger.info("发送消息为：" + JSON.toJSONString(m) + ",excepMessage:" + ex.getMessage());
            }
        }));
        return messageInfoList;
    }

    /**
     * Returns true only when the bill maps to a parameter key, companyId is non-null and the
     * company's parameter value is the string "1". A blank key, a null company or any other value
     * gives false. Example: for an er_trainbill of company 100 it reads phtautosend for company
     * 100.
     */
    public static boolean autoSend(Long companyId, DynamicObject dynamicObject) {

        String paramKey = "";
        paramKey = getSysParamKey(dynamicObject);
        if (!StringUtils.isBlank(paramKey) && companyId != null) {
            Object value = ErCommonUtils.getEMParameter(companyId, paramKey);
            // 1:开启
            if ("1".equals(value)) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Picks the company parameter that controls automatic notices from the bill's entity type.
     * Hotel, plane and train bills share phtautosend, and vehicle bills get one of two keys
     * depending on vehicletype. Any other entity returns an empty string, which autoSend treats as
     * switched off and which still serves as part of the grouping key.
     */
    public static String getSysParamKey(DynamicObject dynamicObject) {
        String type = dynamicObject.getDataEntityType().getName();
        String paramKey = "";
        if (Arrays.asList(new String[]{"er_hotelbill", "er_planebill", "er_trainbill"}).contains(type)) {
            paramKey = "phtautosend";
        } else if ("er_vehiclebill".equals(type) && CarTypeEnum.TRAVEL.getCode().equals(dynamicObject.getString("vehicletype"))) {
            paramKey = "tripvehicleautosend";
        } else if ("er_vehiclebill".equals(type)) {
            paramKey = "dailyvehicleautosend";
        }
        return paramKey;
    }

}
