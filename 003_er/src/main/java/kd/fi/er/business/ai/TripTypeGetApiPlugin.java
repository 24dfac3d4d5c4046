/*
 * Answers an AI command with a selection list of enabled trip types. getTripType queries
 * er_triptype rows with enable = 1 and maps each name to its id. doAICommand wraps every map entry
 * in a select item under a localized prompt and stores the resulting response model in the event
 * result. Since the map is a HashMap, the order of the options is not fixed.
 */
package kd.fi.er.business.ai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.ai.model.ResponseModel;
import kd.bos.ai.model.SelectsModel;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/***
 * 获取出差类型信息
 */
public class TripTypeGetApiPlugin extends AbstractBillWebApiPlugin {
    private Log logger = LogFactory.getLog(TripTypeGetApiPlugin.class);

    @Override
    public void doAICommand(AICommandEvent e) {
        long startTime = System.currentTimeMillis();
        logger.info("进入doAICommand方法，开始执行时间"+startTime);
        Map<String,String> tripTypes = getTripType();

        ApiResult ret = new ApiResult();
        List<SelectsModel.SelectItem> items = new ArrayList<>(tripTypes.size());
        Iterator it = tripTypes.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            // The trip-type name is passed as the first SelectItem argument and its id as the
            // second.
            SelectsModel.SelectItem item = new SelectsModel.SelectItem((String)entry.getKey(),(String)entry.getValue());
            items.add(item);
        }
        SelectsModel selects = new SelectsModel(ResManager.loadKDString("出差类型如下：","TripTypeGetApiPlugin_0","fi-er-business"),items);
        ResponseModel response = ResponseModel.createSelectsResponse(selects);
        // The select response is stored as the result's data; no failure path exists, so an empty
        // query yields a prompt with no options.
        ret.setData(response);
        e.setResult(ret);
        logger.info("結束doAICommand方法，总共执行时间："+(System.currentTimeMillis() - startTime));
    }

    private Map<String,String> getTripType(){
        logger.info("进入getTripType方法，开始执行");
        Map<String,String> tripType = new HashMap<>();

        String selectFields = "id,name,number";
        DynamicObjectCollection tripTypes = QueryServiceHelper.query( "er_triptype", selectFields,
                new QFilter[] { new QFilter("enable", "=", 1) });

        Iterator it = tripTypes.iterator();
        while (it.hasNext()){
            DynamicObject dyobj = (DynamicObject) it.next();
            // Entries are keyed by name, so when two enabled types share a name only the id of the
            // row read last is kept.
            tripType.put(dyobj.getString("name"), dyobj.getString("id"));
        }
        logger.info("getTripType方法执行完毕，结果:"+tripType);
        return tripType;
    }
}
