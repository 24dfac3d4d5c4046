/*
 * Describes an entry-point page through three constructors that all delegate to the superclass.
 * The shorter two default callBack to false and the custom parameters to a new empty HashMap, so
 * only the full constructor can receive null parameters from a caller.
 */
package kd.fi.er.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 移动端主页上一个入口（按钮、面板、菜单项）要打开的页面：表单标识、标题、打开模式、是否回调及自定义参数，
 * 打开时据此生成新的 FormModel；自定义参数未给出时为空表
 */
public class MainPageModel extends FormModel {

    private static final long serialVersionUID = 1L;

    public MainPageModel(String formId, String formName, String formType) {
        super(formId, formName, formType, false, new HashMap<>());
    }

    public MainPageModel(String formId, String formName, String formType, boolean callBack) {
        super(formId, formName, formType, callBack, new HashMap<>());
    }

    public MainPageModel(String formId, String formName, String formType, boolean callBack,
                         Map<String, Object> customParam) {
        super(formId, formName, formType, callBack, customParam);
    }
}
