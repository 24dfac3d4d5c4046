package kd.fi.er.business.fatvs.skilldata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** The finance assistant's skill of voice trip requests: the requests made by voice in the skill's period. */
class IndexAccessApiTest {

    @Test
    void theVoiceRequestsOfThePeriodAreCounted() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(IndexAccessApi.class.getName(),
                "src/test/resources/fatvs/voice-requests.json"));
        // totalCount is compared as a number, while the indicator's value below is a string.
        assertEquals(2, JSONPath.eval(out, "$.result.totalCount"));
        assertEquals("2", JSONPath.eval(out, "$.result.data[number='clsjzl'][0].value"));
    }
}
