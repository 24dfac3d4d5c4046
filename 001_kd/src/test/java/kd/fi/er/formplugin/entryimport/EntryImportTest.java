/*
 * Feeds rows, as the import form hands them back, into a bill. Each test builds the close payload
 * as a JSON string holding imptmethod (cover or append) and rowDatas. rowDatas has one object per
 * spreadsheet row, keyed by field paths such as expenseitem.number and carrying an excelrow
 * number. The test closes er_entryimport or er_tripgridentryimport with that payload and then
 * reads the kept rows from the model. It reads the task's progress and error text from the view's
 * page cache.
 */
package kd.fi.er.formplugin.entryimport;

import static kd.fi.er.formplugin.FormRun.at;
import static kd.fi.er.formplugin.FormRun.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

/** Rows read from an Excel file by the entry import form come back into the bill's expense entry. */
class EntryImportTest {

    @Test
    void importedRowsReplaceTheExpenseRowsAndABadRowIsReported() throws Throwable {
        // Three rows: row 3 is complete, row 4 carries the unparseable amount abc, and row 5 is in
        // USD with its own rate of 7. With cover, what survives replaces the bill's expense rows.
        String rows = "{\"imptmethod\":\"cover\",\"rowDatas\":["
                + "{\"excelrow\":\"3\",\"expenseitem.number\":\"FY01\",\"expenseitem.name\":\"办公费\",\"expenseamount\":\"200\",\"remark\":\"纸张\"},"
                + "{\"excelrow\":\"4\",\"expenseitem.number\":\"FY02\",\"expenseamount\":\"abc\"},"
                + "{\"excelrow\":\"5\",\"expenseitem.number\":\"FY02\",\"entrycurrency.number\":\"USD\",\"exchangerate\":\"7\",\"expenseamount\":\"30.5\"}]}";
        JSONObject out = run("kd.fi.er.formplugin.entryimport.EntryImportBillFormPlugin", "er_dailyreimbursebill",
                "src/test/resources/entryimport/daily-reim.json", "close:er_entryimport=" + rows);
        // Excel row 4 is dropped, leaving two expense rows: those of Excel rows 3 and 5, in that
        // order.
        assertEquals(JSON.parse("[201,202]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseitem.id"));
        assertEquals(JSON.parse("[200,30.5]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseamount"));
        // offset and itemfrom are not given in rowDatas, so the values read here are filled in
        // during the import.
        assertEquals(JSON.parse("[true,false]"), JSONPath.eval(out, "$.model.expenseentryentity.offset"));
        assertEquals(JSON.parse("[\"4\",\"4\"]"), JSONPath.eval(out, "$.model.expenseentryentity.itemfrom"));
        assertEquals("纸张", at(out, "$.model.expenseentryentity[0].remark"));
        // a row in another currency turns the bill multi-currency and keeps its own rate
        assertEquals(true, at(out, "$.model.iscurrency"));
        assertEquals("2", at(out, "$.model.expenseentryentity[1].entrycurrency.id"));
        assertEquals("7", at(out, "$.model.expenseentryentity[1].exchangerate"));
        // Progress reaches 100 even though a row failed. The error text is checked only by its
        // start, which is row 4's message.
        assertEquals("100", at(out, "$.view.pageCache.task_percent"));
        assertEquals(true, ((String) at(out, "$.view.pageCache.task_error")).startsWith("第4行: expenseamount的值abc格式有问题。"));
        // The first form the view opened is the progress bar.
        assertEquals("er_progressbar", at(out, "$.view.forms[0].formId"));
    }

    @Test
    void aRowWithAnUnknownReimburserIsReportedAndTheRowsAfterItAreStillImported() throws Throwable {
        // The unknown reimburser U99 is on the first row; the second row names no reimburser.
        String rows = "{\"imptmethod\":\"cover\",\"rowDatas\":["
                + "{\"excelrow\":\"3\",\"expenseitem.number\":\"FY01\",\"reimburser.number\":\"U99\",\"expenseamount\":\"200\"},"
                + "{\"excelrow\":\"4\",\"expenseitem.number\":\"FY02\",\"expenseamount\":\"80\"}]}";
        JSONObject out = run("kd.fi.er.formplugin.entryimport.EntryImportBillFormPlugin", "er_dailyreimbursebill",
                "src/test/resources/entryimport/daily-reim.json", "close:er_entryimport=" + rows);
        // Only Excel row 4 comes in: the failing row 3 is left out, but it does not stop the row
        // after it.
        assertEquals(JSON.parse("[202]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseitem.id"));
        assertEquals(JSON.parse("[80]"), JSONPath.eval(out, "$.model.expenseentryentity.expenseamount"));
        // This is an exact match, unlike the startsWith check above; the single error ends with a
        // newline.
        assertEquals("第3行: 报销人不存在\n", at(out, "$.view.pageCache.task_error"));
    }

    @Test
    void tripRowsWithACurrencyComeInOnABillWithoutCurrencyAndAnUnknownCurrencyIsReported() throws Throwable {
        // The trip rows use append and the trip grid's import form; their amounts go into the
        // first trip entry's nested entryentity.
        String rows = "{\"imptmethod\":\"append\",\"rowDatas\":["
                + "{\"excelrow\":\"3\",\"expenseitem.number\":\"CL01\",\"entrycurrency.number\":\"USD\",\"orientryamount\":\"20\"},"
                + "{\"excelrow\":\"4\",\"expenseitem.number\":\"CL01\",\"entrycurrency.number\":\"EUR\",\"orientryamount\":\"30\"}]}";
        JSONObject out = run("kd.fi.er.formplugin.entryimport.EntryImportBillFormPlugin", "er_tripreimbursebill",
                "src/test/resources/entryimport/trip-reim.json", "close:er_tripgridentryimport=" + rows);
        // Both amounts, 20 and 30, land in the nested rows, although one row's currency is
        // reported below.
        assertEquals(JSON.parse("[20,30]"), JSONPath.eval(out, "$.model.tripentry[0].entryentity.orientryamount"));
        assertEquals("2", at(out, "$.model.tripentry[0].entryentity[0].entrycurrency.id"));
        assertEquals(true, at(out, "$.model.iscurrency"));
        // This message numbers the row 2, unlike the excelrow values 3 and 4 given in the payload.
        assertEquals("第2行没有找到相应的数据，请检查数据是否正确。", at(out, "$.view.pageCache.task_error"));
    }
}
