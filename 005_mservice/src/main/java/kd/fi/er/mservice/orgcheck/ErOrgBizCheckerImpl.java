/*
 * Decides whether an organization can give up a business function by checking whether any
 * configured bill still references it. checkOrgByFunction reads the er_orgcheckconfig rows for a
 * function type and maps each bill type to its "entity.key" field paths. chekOrgUsage turns each
 * list into an OR filter on the organization id and stops at the first bill type that has a
 * matching record. checkBizClear returns null when nothing references the organization, and a
 * localized message when a reference is found or the lookup throws.
 */
package kd.fi.er.mservice.orgcheck;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.common.utils.ThrowableHelper;
import kd.fi.er.mservice.base.IErOrgBizChecker;

import org.apache.commons.lang.StringUtils;

public class ErOrgBizCheckerImpl implements IErOrgBizChecker{
    private static Log logger = LogFactory.getLog("kd.fi.er.business.base.ErOrgBizCheckerImpl");

    @Override
    public String checkBizClear(long bizOrgId) {
        logger.info("ErOrgBizChecker>>组织职能取消校验>>组织ID: " + bizOrgId);

        boolean chekOrgUsage = false;
        try{
            Map<String, List<String>> checkBills = checkOrgByFunction("10");

            logger.info(JSON.toJSONString(checkBills));

            chekOrgUsage = chekOrgUsage(bizOrgId, checkBills);
        }catch(Exception e){
            String errMsg = ResManager.loadKDString("财务云-费用核算校验组织职能失败, 存在异常", "ErOrgBizCheckerImpl_0", "fi-er-mservice");
            logger.info(errMsg + "\n" + ThrowableHelper.toString(e));
            return errMsg;
        }

        // A true result means no bill type returned a referencing record, and null tells the
        // caller the function may be cancelled.
        if(chekOrgUsage){
            return null;
        } else {
            return ResManager.loadKDString("该组织核算职能在 财务云-费用核算 中已被引用, 取消核算职能失败", "ErOrgBizCheckerImpl_1", "fi-er-mservice");
        }
    }

    /**
     * Returns true only when every listed bill type has no record referencing orgId. Bill types
     * with a null or empty field list are skipped. For example, {"billA": ["e.org", "e2.org2"]}
     * builds e.org = id OR e2.org2 = id, and a single hit gives false.
     */
    public boolean chekOrgUsage(Long orgId, Map<String, List<String>> billTypes) {

        for (Map.Entry<String, List<String>> entry : billTypes.entrySet()){
            String billType = entry.getKey();
            List<String> keys = billTypes.get(billType);

            if(keys == null || keys.size() == 0){
                continue;
            }

            QFilter keyFilter = null;
            for (String key : keys){

                if(keyFilter == null){
                    keyFilter = new QFilter(key, "=", orgId);
                } else {
                    keyFilter.or(new QFilter(key, "=", orgId));
                }
            }

            logger.info("ErOrgBizCheckerImpl>>" + billType + keyFilter);

            if(keyFilter == null){
                logger.info(String.format("ErOrgBizChecker>>组织职能取消校验>>[billType=%s, orgId=%s]", billType, orgId));
                return false;
            } else if (BusinessDataServiceHelper.loadSingle(billType, "id", keyFilter.toArray()) != null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Bill types with no checkcolumn rows are left out of the map. A bill type whose rows all have
     * a blank entity or key maps to an empty list, which chekOrgUsage then skips. If two config
     * rows share a bill number, the later put replaces the earlier list.
     */
    public static Map<String, List<String>> checkOrgByFunction(String funType){

        QFilter funFilter = new QFilter("funtype", "=", funType);
        DynamicObject[] checkEntitys = BusinessDataServiceHelper.load("er_orgcheckconfig",
                "entitytype.number, checkcolumn, funtype, entity, key",
                funFilter.toArray());

        Map<String, List<String>> checkBills = new HashMap<>();

        for(DynamicObject checkEntity : checkEntitys){

            String bill = checkEntity.getString("entitytype.number");
            DynamicObjectCollection keyEntrys = checkEntity.getDynamicObjectCollection("checkcolumn");

            if(keyEntrys == null || keyEntrys.size() == 0){
                continue;
            }

            List<String> keys = new ArrayList<>();
            for(DynamicObject keyentry : keyEntrys){
                String entity = keyentry.getString("entity");
                String key = keyentry.getString("key");

                if(StringUtils.isBlank(entity) || StringUtils.isBlank(key)){
                    continue;
                }
                keys.add(entity + "." + key);
            }
            checkBills.put(bill, keys);
        }

        return checkBills;
    }

}
