package kd.fi.er.business.utils;

import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IPageCache;

import org.apache.commons.lang3.StringUtils;

/**
 * 暂存操作的参数: keeps an operation's option variables in the page cache under a key, so an operation
 * interrupted by a confirmation can be run again with the same option.
 */
public class OperateOptionUtils {

    /**
     * The prefix keeps these entries apart from other page cache values; set and get must be given
     * the same key.
     */
    private static final String CACHE_KEY_PREFIX = "currentoperateoption_";

    /**
     * 保存操作参数
     */
    public static void setCurrentOpration(IPageCache pageCache, OperateOption option, String key) {
        // Only the option's variables are kept, as one JSON object; nothing else on the option
        // survives.
        pageCache.put(CACHE_KEY_PREFIX + key, JSON.toJSONString(option.getVariables()));
    }

    /**
     * 取出保存的操作参数; a new empty option when none was saved.
     */
    public static OperateOption getCurrentOpration(IPageCache pageCache, String key) {
        OperateOption option = OperateOption.create();
        String json = pageCache.get(CACHE_KEY_PREFIX + key);
        // A blank or absent entry gives an option with no variables instead of an error.
        if (StringUtils.isNotBlank(json)) {
            // Values come back as strings, whatever type they were saved with.
            Map<String, String> variables = JSON.parseObject(json, new TypeReference<Map<String, String>>() {
            });
            variables.forEach(option::setVariableValue);
        }
        return option;
    }
}
