/*
 * Runs a filter-editing popup. The parent passes a JSON-serialized
 * ShowUserDefineFilterCustomParaBO under the custom parameter "showUserDefineFilterCustomParaBO".
 * Before binding, that parameter sets the filter grid's entity and selectable fields, and after
 * binding it restores any saved condition. When OK is clicked, the grid's current condition
 * becomes a readable description plus serialized JSON, both packed into a UserDefineFilterReturnBO
 * that is returned to the parent before the popup closes.
 */
package kd.fi.er.formplugin.invoicecloud.mergerule;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.ORM;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 自定义筛选字段界面
 */
public class UserDefineRulePlugin extends AbstractFormPlugin {

    /**
     * Key of the filter grid control; beforeBindData, afterBindData and click each look the grid
     * up by this key.
     */
    public static final String USER_DEFINE_FILTER = "userdefinefilter";

    @Override
    public void registerListener(EventObject e) {
        addClickListeners("btnok");
    }

    @Override
    public void beforeBindData(EventObject e) {
        FilterGrid filterGrid = getView().getControl(USER_DEFINE_FILTER);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParam = formShowParameter.getCustomParams();

        // Without this parameter the grid gets no entity or field list, and afterBindData also
        // skips restoring a condition.
        if (!customParam.containsKey("showUserDefineFilterCustomParaBO")) {
            return;
        }

        // Entity and field keys must be set before binding so the grid knows which fields to
        // offer; afterBindData parses the same parameter again instead of sharing state with this
        // method.
        ShowUserDefineFilterCustomParaBO defineParam = JSON.parseObject(customParam.get("showUserDefineFilterCustomParaBO").toString(), ShowUserDefineFilterCustomParaBO.class);
        // 传递实体参数
        filterGrid.setEntityNumber(defineParam.getEntityName());
        // 传递可过滤的字段参数
        filterGrid.setFilterFieldKeys(defineParam.getFields());
    }

    @Override
    public void afterBindData(EventObject e) {
        FilterGrid filterGrid = getView().getControl(USER_DEFINE_FILTER);
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParam = formShowParameter.getCustomParams();

        if (!customParam.containsKey("showUserDefineFilterCustomParaBO")) {
            return;
        }

        ShowUserDefineFilterCustomParaBO defineParam = JSON.parseObject(customParam.get("showUserDefineFilterCustomParaBO").toString(), ShowUserDefineFilterCustomParaBO.class);
        // 传递过滤器
        if (StringUtils.isNotBlank(defineParam.getFilterValue())) {
            FilterCondition filterCondition = SerializationUtils.fromJsonString(defineParam.getFilterValue(), FilterCondition.class);
            filterGrid.SetValue(filterCondition);
        }
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();

        if (!(source instanceof Control)) {
            return;
        }
        Control ctl = (Control) source;
        String key = ctl.getKey();

        if (StringUtils.equals(key, "btnok")) {
            FilterGrid filterGrid = getView().getControl(USER_DEFINE_FILTER);
            String entityNumber = filterGrid.getEntityNumber();
            // The entity metadata is needed below to turn each row's field name into its display
            // name.
            IDataEntityType dataEntityType = ORM.create().getDataEntityType(entityNumber);

            FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
            StringBuilder descriptionSB = new StringBuilder();

            // Each row appends, in order, its left bracket, the field's display name, the compare
            // type's show name, an optional value part, its right bracket and a connector; a row
            // on a field shown as Amount with value 100 yields "Amount <show name> 100" plus the
            // connector.
            for (SimpleFilterRow filterRow : filterCondition.getFilterRow()) {
                String displayName = dataEntityType.getProperties().get(filterRow.getFieldName()).getDisplayName().toString();
                descriptionSB.append(filterRow.getLeftBracket());
                descriptionSB.append(displayName).append(" ");
                descriptionSB.append(CompareTypeEnum.of(filterRow.getCompareType()).getShowName());

                String value = "";
                // One value is appended after a space; several are comma-joined inside
                // parentheses, so values 1 and 2 give " (1,2)"; a row with no values adds nothing.
                if (filterRow.getValue().size() == 1) {
                    value = " " + filterRow.getValue().get(0).getValue();
                } else if (filterRow.getValue().size() > 1) {
                    String values =  filterRow.getValue().stream()
                            .map(fv->fv.getValue().toString())
                            .collect(Collectors.joining(","));
                    value = " (" + values + ")";
                }
                descriptionSB.append(value);

                descriptionSB.append(filterRow.getRightBracket());
                // Logic "0" maps to the localized AND text; any other logic value maps to the OR
                // text.
                descriptionSB.append("0".equals(filterRow.getLogic()) ? ResManager.loadKDString(" 并且 ","UserDefineRulePlugin_2", "fi-er-formplugin") : ResManager.loadKDString(" 或者 ","UserDefineRulePlugin_3", "fi-er-formplugin"));
            }

            // 去掉末尾的逻辑连接符
            String desc = "";
            // An empty condition leaves desc as the empty string; otherwise the last three
            // characters, taken from the connector appended after the final row, are cut off.
            if (!filterCondition.getFilterRow().isEmpty()) {
                desc = descriptionSB.substring(0, descriptionSB.length() - 3);
            }

            // The parent's closedCallBack for action "showUserDefineRule" parses this object from
            // JSON, storing desc as the display text and the condition JSON as the saved rule.
            UserDefineFilterReturnBO userDefineFilterReturnBO = new UserDefineFilterReturnBO();
            userDefineFilterReturnBO.setDesc(desc);

            // 添加过滤条件json
            userDefineFilterReturnBO.setFilterConJson(SerializationUtils.toJsonString(filterCondition));
            // 返回数据给父页面
            getView().returnDataToParent(JSON.toJSONString(userDefineFilterReturnBO));
            // 关闭自定义字段弹窗
            getView().close();
        }
    }
}
