/*
 * Imports project bills by passing header and entry data to base-class helpers shared with
 * estimate bills, returning their error message or null.
 */
package kd.fi.er.opplugin.publicbiz.bill.importhandle;

import java.util.Map;

/**
 * 项目单导入处理
 *
 */
public class ProjectBillImportHandle extends ErPubBillInitImportBaseHandle {

    @Override
    protected String handleCustomHeadData(Map<String, Object> dataMap) {
        return super.handleHeadDataForProjectOrEstimateBill(dataMap);
    }

    @Override
    protected String handleCustomEntryData(Map<String, Object> dataMap) {
        return super.handleEntryDataForProjectOrEstimateBill(dataMap);
    }
}
