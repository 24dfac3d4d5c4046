/*
 * Base plugin for editing a custom filter rule on a form. Clicking the "userdefineruledisplay"
 * text field opens the "er_userdefinerule" popup, seeded with the subclass's entity, its
 * filterable fields and the currently saved condition. When the popup returns data, the condition
 * is translated into a JavaScript boolean expression and stored in the "js" field. Its description
 * and JSON go to "userdefineruledisplay" and "userdefinerule". Subclasses supply the entity name
 * and may narrow the field list by overriding getFilterFields.
 */
package kd.fi.er.formplugin.invoicecloud.offset;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.FilterValue;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.CloseCallBack;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.formplugin.invoicecloud.mergerule.CompareTypeEnum;
import kd.fi.er.formplugin.invoicecloud.mergerule.ShowUserDefineFilterCustomParaBO;
import kd.fi.er.formplugin.invoicecloud.mergerule.UserDefineFilterReturnBO;
import kd.fi.er.model.FormModel;

import org.apache.commons.lang3.StringUtils;

public abstract class InvoiceCustomRulePlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("userdefineruledisplay");
    }

    /**
     * @Description 点击事件
     */
    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        // Only text-edit controls are handled; any other click source is ignored.
        if (!(source instanceof TextEdit)) {
            return;
        }

        TextEdit userDefine = (TextEdit) source;
        String key = userDefine.getKey();

        // 用户自定义弹窗关联
        if(StringUtils.equals(key, "userdefineruledisplay")){
            Map<String, Object> customParam = new HashMap<>();
            ShowUserDefineFilterCustomParaBO param = new ShowUserDefineFilterCustomParaBO();
            String entityName = getUserDefineFieldEntityName();
            // A blank entity name fails here because neither the metadata lookup nor the popup can
            // work without it.
            if (StringUtils.isBlank(entityName)) {
                throw new IllegalArgumentException("Entity name can't be empty.");
            }
            // 传入 名称
            param.setEntityName(entityName);

            // 传入过滤数据
            param.setFilterValue((String) getModel().getValue("userdefinerule"));

            // 传入字段
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(param.getEntityName());
            // Every field key in the entity's metadata is collected and then passed through
            // getFilterFields.
            List<String> fields = new ArrayList<>(entityType.getAllFields().keySet());
            param.setFields(getFilterFields(fields));

            customParam.put("showUserDefineFilterCustomParaBO", JSON.toJSONString(param));

            FormModel formModel = new FormModel("er_userdefinerule", "", "14", true, customParam);
            // The action id "showUserDefineRule" is what closedCallBack matches when this popup
            // returns.
            CloseCallBack callBack = new CloseCallBack(this,"showUserDefineRule");
            ShowPageUtils.showPage(formModel,this,callBack);
        }
    }

    /**
     * Returns the entity number whose fields the rule filters on; a blank result makes click throw
     * IllegalArgumentException.
     */
    protected abstract String getUserDefineFieldEntityName();

    /**
     * @Description 获取实体字段名称 可过滤类型
     */
    protected List<String> getFilterFields(List<String> fields){
        // By default every field is kept; subclasses override this to drop fields that should not
        // be filterable.
        return fields;
    }
    /**
     * @Description 窗口返回事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        String actionId = closedCallBackEvent.getActionId();

        // 用户自定义事件返回
        if(StringUtils.equals(actionId,"showUserDefineRule")){
            Object returnData = closedCallBackEvent.getReturnData();
            // A null return leaves all three fields unchanged.
            if (returnData != null) {
                UserDefineFilterReturnBO returnBO = JSON.parseObject(returnData.toString(), UserDefineFilterReturnBO.class);

                // 翻译成Js表达式并保存
                FilterCondition filterCondition = SerializationUtils.fromJsonString(returnBO.getFilterConJson(),FilterCondition.class);
                String js = translateFilterToJs(filterCondition);
                // The js field is written before the checks below, so an empty or untranslatable
                // condition stores an empty expression.
                getModel().setValue("js", js);

                // 条件为空或无法翻译时，描述和筛选条件全部赋空值
                if(filterCondition.getFilterRow().isEmpty() || StringUtils.isBlank(js)){
                    getModel().setValue("userdefineruledisplay","");
                    getModel().setValue("userdefinerule", "");
                }else{
                    getModel().setValue("userdefineruledisplay", returnBO.getDesc());
                    getModel().setValue("userdefinerule", returnBO.getFilterConJson());
                }
            }
        }
    }


    /**
     * @Description 翻译解析Filter转Js
     */
    private String translateFilterToJs(FilterCondition filterCondition) {
        StringBuilder jsExpressSb = new StringBuilder();
        List<SimpleFilterRow> filterRows = filterCondition.getFilterRow();

        // Rows are translated in order; each supported row adds its left bracket, the compare
        // type's expression, its right bracket, a space and a connector.
        for(SimpleFilterRow filterRow : filterRows) {
            String compareType = filterRow.getCompareType();
            // One unsupported compare type discards everything built so far and stops the loop, so
            // the result is empty and closedCallBack clears the rule.
            if(CompareTypeEnum.isNotSupportType(compareType)){
                getView().showErrorNotification(ResManager.loadKDString("开票日期设置不能包括“本周、上周、下周、本月、上月、下月、过去三个月、未来三个月、本季度、上季度、下季度”，请联系管理员重新设置发票抵扣条件。","InvoiceCustomRulePlugin_2", "fi-er-formplugin"));
                jsExpressSb.setLength(0);
                break;
            }

            // Compare types unknown to CompareTypeEnum are skipped silently and add nothing to the
            // expression.
            if(CompareTypeEnum.containById(compareType)){
                String varName = filterRow.getFieldName();
                String value = "";

                List<FilterValue> values = filterRow.getValue();
                // One value becomes a single quoted literal; otherwise values are quoted and
                // comma-joined, so a and b'c give 'a','b\'c', and an empty value list gives an
                // empty string.
                if(values.size() == 1){
                    value = "'" + escapeJsString(values.get(0).getValue().toString()) + "'";
                }else{
                    value = values.stream()
                            .map(val->"'" + escapeJsString(val.getValue().toString()) + "'")
                            .collect(Collectors.joining(","));
                }

                CompareTypeEnum compare = CompareTypeEnum.of(compareType);
                String js = compare.getJs(varName, value);

                String logic = filterRow.getLogic();
                // Logic "1" maps to ||; any other value, including "0", maps to && with a trailing
                // space.
                String logicSymbol = logic.equals("1") ? "||" : "&& ";

                jsExpressSb.append(filterRow.getLeftBracket());
                jsExpressSb.append(js);
                jsExpressSb.append(filterRow.getRightBracket());
                jsExpressSb.append(" ");
                jsExpressSb.append(logicSymbol);
            }
        }

        // 去掉末尾的逻辑连接符
        String jsExpress = "";
        // Cutting three characters removes a final " ||" whole, or "&& " leaving one space; rows a
        // (logic "0") and b (logic "1") give "<js a> && <js b>" with the final " ||" removed.
        if(jsExpressSb.length() > 0){
            jsExpress = jsExpressSb.substring(0,jsExpressSb.length() - 3);
        }
        return jsExpress;
    }

    /**
     * @Description 转义单引号字符串中的反斜杠和单引号
     */
    private static String escapeJsString(String text) {
        // Backslashes are doubled first so the backslashes added before quotes are not doubled
        // again; it's becomes it\'s.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }
}
