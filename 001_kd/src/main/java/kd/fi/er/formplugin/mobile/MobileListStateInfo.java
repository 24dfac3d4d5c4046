/*
 * Describes one tab of a mobile list status bar: its number, its state keys and its title. The
 * title is either a fixed name from the deprecated constructor or text resolved from a MultiLang
 * each time it is read.
 */
package kd.fi.er.formplugin.mobile;

import java.util.List;

/**
 * Description: 移动列表状态栏对象
 */
public class MobileListStateInfo {
    private String tabNum;
    private String tabName;
    private List<String> stateList;
    private MultiLang multiLang;

    public MobileListStateInfo(String tabNum, List<String> stateList,MultiLang multiLang) {
        this.tabNum = tabNum;
        this.stateList = stateList;
        this.multiLang = multiLang;
    }

    @Deprecated
    public MobileListStateInfo(String tabNum, String tabName, List<String> stateList) {
        this.tabNum = tabNum;
        this.tabName = tabName;
        this.stateList = stateList;
    }

    public String getTabNum() {
        return tabNum;
    }

    public String getTabName() {
        // A non-null tabName wins; otherwise the title comes from multiLang, which only the newer
        // constructor sets.
        if (tabName != null){
           return tabName;
        }

        return multiLang.getDescription();
    }

    public List<String> getStateList() {
        return stateList;
    }
}
