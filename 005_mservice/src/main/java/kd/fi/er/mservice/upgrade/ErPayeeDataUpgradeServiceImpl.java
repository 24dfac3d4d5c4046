/*
 * Repairs payee records whose creating organisation is 0 by giving each one a company taken from a
 * user. It loads those er_payeer records and gathers the distinct creator and payer user ids. It
 * looks up each user's company once into a map, then sets createorg on every record and saves them
 * all in one call. A user with no company maps to 100000, which is also the fallback for records
 * with neither a usable payer nor a creator.
 */
package kd.fi.er.mservice.upgrade;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

public class ErPayeeDataUpgradeServiceImpl implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog(ResManager.loadKDString("开始更新更新收款信息组织信息", "ErPayeeDataUpgradeServiceImpl_0", "fi-er-mservice", new Object[0]));
        // Only records with createorg equal to 0 are loaded, so records already repaired are not
        // picked up on a later run.
        QFilter createOrgFilter = new QFilter("createorg", "=", 0L);
        DynamicObject[] payeers = BusinessDataServiceHelper.load("er_payeer", "isemployee, payer, payer.id, createorg, createorg.id, createorg.name, creator, creator.id", createOrgFilter.toArray());
        result.setLog(String.format("%1$s%2$s", ResManager.loadKDString("收款信息数据升级: 待修复组织数据数量: ", "ErPayeeDataUpgradeServiceImpl_1", "fi-er-mservice", new Object[0]), payeers.length));
        // The creator ids and the payer ids are each de-duplicated through a Set before becoming
        // lists.
        List<Long> userIds = Stream.of(payeers).filter((e) -> {
            return e != null && e.getDynamicObject("creator") != null;
        }).map((e) -> {
            return e.getDynamicObject("creator").getLong("id");
        }).collect(Collectors.toSet()).stream().collect(Collectors.toList());
        List<Long> payerIds = Stream.of(payeers).filter((e) -> {
            return e != null && e.getDynamicObject("payer") != null;
        }).map((e) -> {
            return e.getDynamicObject("payer").getLong("id");
        }).collect(Collectors.toSet()).stream().collect(Collectors.toList());
        // Removing creators from payers before appending leaves userIds free of duplicates, which
        // toMap below needs because a repeated key throws IllegalStateException. Example: creators
        // {1,2} and payers {2,3} give userIds {1,2,3}.
        payerIds.removeAll(userIds);
        userIds.addAll(payerIds);
        Map<Long, Long> userOrgMap = userIds.stream().filter((e) -> {
            return e != null;
        }).collect(Collectors.toMap((e) -> {
            return e;
        }, (e) -> {
            // A null company becomes 100000, so no null value reaches toMap, which would reject
            // it. When the lookup is non-null it is called twice.
            return CommonServiceHelper.getCompanyIdByUserId(e) == null ? 100000L : CommonServiceHelper.getCompanyIdByUserId(e);
        }));
        result.setLog(ResManager.loadKDString("收款信息数据升级: 人员公司映射:", "ErPayeeDataUpgradeServiceImpl_2", "fi-er-mservice", new Object[0]) + JSON.toJSONString(userOrgMap));

        for (DynamicObject payeer : payeers) {
            DynamicObject creator = payeer.getDynamicObject("creator");
            Long createOrgId = null;
            // For an employee payee the payer's company is tried first. Non-employees, and
            // employees without a payer, fall through to the creator.
            boolean isemployee = payeer.getBoolean("isemployee");
            if (isemployee) {
                DynamicObject payer = payeer.getDynamicObject("payer");
                if (payer != null) {
                    Long payerId = (Long)payer.getPkValue();
                    createOrgId = userOrgMap.get(payerId);
                }
            }

            // Example: a record with no creator, or whose creator is not in the map, ends with
            // 100000.
            if (createOrgId == null) {
                createOrgId = 100000L;
                if (creator != null) {
                    Long creatorId = (Long)creator.getPkValue();
                    if (userOrgMap.get(creatorId) != null) {
                        createOrgId = userOrgMap.get(creatorId);
                    }
                }
            }

            payeer.set("createorg", createOrgId);
        }

        // The save is skipped when no records were loaded.
        if (payeers.length > 0) {
            SaveServiceHelper.save(payeers);
        }

        result.setLog(ResManager.loadKDString("收款信息数据更新完成", "ErPayeeDataUpgradeServiceImpl_3", "fi-er-mservice", new Object[0]));
        return result;
    }
}
