/*
 * Contract for helpers that fill a list's company filter dropdown and narrow its F7 lookup
 * choices.
 */
package kd.fi.er.formplugin.daily;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;

interface IShowCompanyList {
    //过滤条件下拉列表数据初始化
    void filterContainerInit(FilterContainerInitArgs args);

    //过滤字段F7拼装数据过滤范围
    void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args);
}
