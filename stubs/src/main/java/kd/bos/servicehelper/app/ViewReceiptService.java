// Stand-in for the cash application's viewreceipt service (tmc.bei): the electronic receipts it holds
// ("bei_elecreceipt": bankcheckflag, url) by the bank check flags asked for.
package kd.bos.servicehelper.app;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

public class ViewReceiptService {

    /** Per flag, as JSON: the held receipt's address to open (openType 0), or why there is none (openType 2). */
    public List<String> getElec(String pageId, Object[] bankCheckFlags) {
        List<String> answer = new ArrayList<>();
        for (Object flag : bankCheckFlags) {
            List<DynamicObject> found = MemoryStore.get().load("bei_elecreceipt",
                    new QFilter[] {new QFilter("bankcheckflag", "=", flag)});
            answer.add((found.isEmpty() ? new JSONObject(true).fluentPut("openType", 2).fluentPut("msg", "交易" + flag + "没有电子回单")
                    : new JSONObject(true).fluentPut("openType", 0).fluentPut("url", found.get(0).getString("url"))).toJSONString());
        }
        return answer;
    }
}
