package kd.fi.er.business.invoicecloud.asynclog;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** The failed asynchronous requests to the invoice service are sent again; the service takes one and refuses one. */
class AsyncLogTaskTest {

    @Test
    void failedRequestsAreSentAgainAndTheirAnswersLogged() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(AsyncLogTask.class.getName(),
                "src/test/resources/invoicecloud/asynclog.json"));
        // 9501 takes SN-1 for FY-2501; SN-2 of 9502 is FY-2401's; 9503 had succeeded before
        assertEquals(List.of("1", "0", "1"), JSONPath.eval(out, "$.tables.t_er_invoiceasynclog.freqstatus"));
        // The refusal is kept as JSON text inside fresponse, so it is parsed again here.
        assertEquals("发票SN-2已被单据FY-2401使用", JSON.parseObject((String) JSONPath.eval(out,
                "$.tables.t_er_invoiceasynclog[1].fresponse")).getString("description"));
        // Both invoices held by the invoice service must end with status 30, and the first one
        // must belong to FY-2501.
        assertEquals(List.of(30, 30), JSONPath.eval(out, "$.outside.held.invoicecloud.invoices.invoiceStatus"));
        assertEquals("FY-2501", JSONPath.eval(out, "$.outside.held.invoicecloud.invoices[0].billNumber"));
    }
}
