/*
 * Holds the entry id that a handler works on and gives subclasses one way to report bad cells. The
 * base doConvert leaves rows and errors untouched, so each subclass overrides it to check the
 * parsed rows and append problems through buildErrorInfo.
 */
package kd.fi.er.formplugin.entryimport.excelhandle;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * description: 导入数据-excel数据处理抽象类
 *
 */
public class AbstractEntryExcelDataHandler {

    private String entryId = "";

    public AbstractEntryExcelDataHandler(String entryId){
        this.entryId = entryId;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public void doConvert(List<Map<String, String>> returnData, StringBuilder errorInfo){
        return;
    }

    /**
     * 拼接错误信息
     * @param errorInfo
     * @param rowNum
     * @param columnName
     * @param content
     * @param notice
     */
    protected void buildErrorInfo(StringBuilder errorInfo, String rowNum, String columnName, String content,String notice) {
        // Each problem becomes one line: the localized row prefix and number, the column label,
        // the cell value in square brackets, then the notice. The closing newline keeps the next
        // error on its own line.
        errorInfo.append(ResManager.loadKDString("第", "AbstractEntryExcelDataHandler_0", "fi-er-formplugin"));
        errorInfo.append(rowNum);
        errorInfo.append(ResManager.loadKDString("行: ", "AbstractEntryExcelDataHandler_1", "fi-er-formplugin"));
        errorInfo.append(columnName);
        errorInfo.append('[');
        errorInfo.append(content);
        errorInfo.append(']');
        errorInfo.append(notice);
        errorInfo.append('\n');
    }
}
