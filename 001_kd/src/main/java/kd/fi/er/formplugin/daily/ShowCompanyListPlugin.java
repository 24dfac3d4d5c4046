/*
 * List plugin that runs the base handling and then passes its filter-container events to a
 * company-list helper using the "company" field prefix.
 */
package kd.fi.er.formplugin.daily;

import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * 按公司过滤的列表插件
 */

public class ShowCompanyListPlugin extends AbstractListPlugin {

    private static final String COMPANY = "company";
    private IShowCompanyList showCompanyListHelper;

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);

        getShowCompanyListHelper().filterContainerInit(args);
    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        getShowCompanyListHelper().filterContainerBeforeF7Select(args);
    }


    /**
     * Created on first use and reused, so both events share one helper bound to this plugin.
     */
    private IShowCompanyList getShowCompanyListHelper(){
        if (showCompanyListHelper == null) {
            showCompanyListHelper = new ShowCompanyListHelper(COMPANY, this);
        }
        return showCompanyListHelper;
    }

}
