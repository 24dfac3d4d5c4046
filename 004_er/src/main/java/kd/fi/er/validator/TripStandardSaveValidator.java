/*
 * Validates trip standards on save; the duplicate checks cover accommodation and vehicle
 * standards. For each bill, checkMustInput first requires a type, area and currency on every
 * standard row, and a bill failing it skips all other checks. checkReimburseLevel then queries
 * other standards of the same creating organization for clashing reimbursement levels, using the
 * entity name to pick the vehicle or accommodation rule. Finally, validate requires a name and
 * looks for another standard with the same name under the creating organization. Errors from the
 * level check and the name check are both collected, so one bill can receive several messages.
 */
package kd.fi.er.validator;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.config.client.util.JSONUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.tripstd.model.TripStandardDetail;

/**
 * 差旅标准保存校验：
 * 1. 标准名称必填：名称
 * 2. 标准项不能为空标准类型为必填，出差地域为必填，币别为必填。
 * 3. 标准名称不能重复：同一组织下名称不能重复
 * 4. 同一公司报销级别，标准类型不能重复
 */
public class TripStandardSaveValidator extends AbstractValidator {
    /**
     * Shared by all instances and used only to log the built query filter.
     */
    private static Log logger = LogFactory.getLog(TripStandardSaveValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // The entity name picks which rules apply. Only er_tripstand_accmodation and
            // er_tripstandard_vehicle get the name and level duplicate queries.
            String entityNumber = dataEntity.getDataEntity().getDataEntityType().getName();
            // 分录必填项校验
            if(!checkMustInput(dataEntity)){
                continue;
            }
            // 同一公司报销级别，标准类型不能重复
            checkReimburseLevel(dataEntity, entityNumber);
            DynamicObject tripStandard = dataEntity.getDataEntity();
            String standardName = tripStandard.getString("name");
            if (standardName == null) {
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("名称必填",
                                "TripStandardSaveValidator_0",
                                "fi-er-opplugin", new Object[0]));
            } else {
                DynamicObject createOrg = (DynamicObject) dataEntity.getValue("createorg");
                if (createOrg == null) {
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("创建组织信息获取失败",
                                    "TripStandardSaveValidator_1",
                                    "fi-er-opplugin", new Object[0]));
                } else {
                    // Stays null for any other entity name, which the size check below treats as
                    // no duplicate.
                    DynamicObjectCollection bills = null;
                    // 标准名称不能重复
                    if ("er_tripstand_accmodation".equals(entityNumber)) {
                        // 同一组织下名称不能重复
                        QFilter filter = new QFilter("name", "=", standardName);
                        // Excluding the bill's own primary key stops a bill that is saved again
                        // from matching itself.
                        filter.and(new QFilter("id", "!=", dataEntity.getBillPkId()));// 排除当前报销标准
                        // Adds the platform's base-data condition for the creating organization
                        // when one is returned; with null, the search runs on name and id only.
                        QFilter baseDataProFilter = BaseDataServiceHelper.getBaseDataProFilter("er_tripstand_accmodation",
                                createOrg.getLong("id"), "id");
                        if (null != baseDataProFilter) {
                            filter.and(baseDataProFilter);
                        }

                        bills = QueryServiceHelper.query("er_tripstand_accmodation", "id", new QFilter[]{filter});
                    } else if ("er_tripstandard_vehicle".equals(entityNumber)) {
                        // 同一组织下名称不能重复
                        QFilter filter = new QFilter("name", "=", standardName);
                        filter.and(new QFilter("id", "!=", dataEntity.getBillPkId()));// 排除当前报销标准
                        QFilter baseDataProFilter = BaseDataServiceHelper.getBaseDataProFilter("er_tripstandard_vehicle",
                                createOrg.getLong("id"), "id");
                        if (null != baseDataProFilter) {
                            filter.and(baseDataProFilter);
                        }

                        bills = QueryServiceHelper.query("er_tripstandard_vehicle", "id", new QFilter[]{filter});
                    }
                    if (bills != null && bills.size() > 0) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("同一组织下名称不能重复。",
                                        "TripStandardSaveValidator_2",
                                        "fi-er-opplugin", new Object[0]));
                    }
                }
            }
        }
    }

    /**
     * Returns false when any standard row lacks a standard type, trip area or currency. One
     * message is added per missing field per row, so a row missing all three adds three messages.
     * A bill whose type has no entryentity property, or whose collection is empty, passes.
     */
    private boolean checkMustInput(ExtendedDataEntity dataEntity){
        boolean result = true;
        // 标准项不能为空标准类型为必填，出差地域为必填，币别为必填。（分录）
        DataEntityPropertyCollection tripStandardProperties = dataEntity.getDataEntity().getDynamicObjectType().getProperties();
        if(!tripStandardProperties.containsKey("entryentity")){return result;}
        DynamicObject tripStandard = dataEntity.getDataEntity();
        DynamicObjectCollection entryEntity = tripStandard.getDynamicObjectCollection("entryentity");
        if (entryEntity != null && entryEntity.size() > 0) {
            for (int i = 0; i < entryEntity.size(); i++){
                DynamicObject v = entryEntity.get(i);
                Object tripstandardtype = v.get("tripstandardtype");
                if(tripstandardtype == null ){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("标准类型不能为空",
                                    "TripStandardSaveValidator_3",
                                    "fi-er-opplugin", new Object[0]));
                    result = false;
                }

                Object triparea = v.get("triparea");
                if(triparea == null ){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("出差地域不能为空",
                                    "TripStandardSaveValidator_4",
                                    "fi-er-opplugin", new Object[0]));
                    result = false;
                }

                Object currency = v.get("currency");
                if(currency == null ){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("币别不能为空",
                                    "TripStandardSaveValidator_5",
                                    "fi-er-opplugin", new Object[0]));
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Looks for another standard of the same entity and creating organization that shares a
     * reimbursement level, and reports a clash. pkIds holds the key of each level row's
     * fbasedataid. For vehicles, a clash is the same standardtype plus any shared level. For
     * accommodation, it is a shared level plus a row with the same type, area and currency.
     * Without a creating organization, it reports that and returns before querying.
     */
    private void checkReimburseLevel(ExtendedDataEntity dataEntity, String entityNumber){
        DynamicObject tripStandard = dataEntity.getDataEntity();
        DynamicObjectCollection coll = tripStandard.getDynamicObjectCollection("reimburselevel");
        // 报销级别
        List<Object> pkIds = coll.stream().map(v -> v.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        IErDao erDao = ErDaoFactory.getInstance(entityNumber);
        DynamicObject createOrg = (DynamicObject) dataEntity.getValue("createorg");
        if (createOrg == null) {
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("创建组织信息获取失败",
                            "TripStandardSaveValidator_1",
                            "fi-er-opplugin", new Object[0]));
            return;
        }
        // Base filter shared by both branches: other bills only, within the same creating
        // organization.
        QFilter qFilter = new QFilter("id", "!=", dataEntity.getBillPkId());// 排除当前补助标准
        qFilter = qFilter.and(new QFilter("createorg", "=", createOrg.getPkValue()));
        {
            if("er_tripstandard_vehicle".equalsIgnoreCase(entityNumber)){
                // 交通工具标准
                qFilter = qFilter.and(new QFilter("standardtype", "=", dataEntity.getValue("standardtype")));
                // The in condition means one shared level is enough: levels A and B still clash
                // with a stored standard that holds only level B.
                qFilter = qFilter.and(new QFilter("reimburselevel.fbasedataid_id", "in", pkIds));
                if(erDao.isExist(qFilter)){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("同一公司报销级别，标准类型不能重复。",
                                    "TripStandardSaveValidator_6",
                                    "fi-er-opplugin", new Object[0]));
                }
            } else if("er_tripstand_accmodation".equalsIgnoreCase(entityNumber)){
                // 住宿标准
                DynamicObjectCollection entryEntity = tripStandard.getDynamicObjectCollection("entryentity");
                Set<TripStandardDetail> details  = Sets.newHashSet();
                for(DynamicObject entry: entryEntity){
                    TripStandardDetail detail = new TripStandardDetail();
                    // Reached only after checkMustInput returned true, so each row holds a
                    // currency, area and type and these casts find objects.
                    detail.setCurrency(((DynamicObject)entry.get("currency")).getPkValue().toString());
                    detail.setTripArea(((DynamicObject)entry.get("triparea")).getPkValue().toString());
                    detail.setTripstandardtype(((DynamicObject)entry.get("tripstandardtype")).getPkValue().toString());
                    details.add(detail);
                }

                // Duplicates are found by the set merging equal details, which relies on
                // TripStandardDetail's equality. Three rows with two alike give a set of two, and
                // 2 < 3 adds the error.
                if(details.size() < entryEntity.size()){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("分录出差地域，标准类型，币别必须唯一",
                                    "TripStandardSaveValidator_7",
                                    "fi-er-opplugin", new Object[0]));
                }

                levels:
                for(Object pkId : pkIds){
                    for(DynamicObject entry: entryEntity) {
                        // copy keeps qFilter unchanged, so each level-row pair starts from the
                        // base filter instead of piling up conditions from earlier pairs.
                        QFilter lastQFilter = qFilter.copy().and("reimburselevel.fbasedataid_id", "=", pkId)
                                .and("entryentity.tripstandardtype", "=", ((DynamicObject)entry.get("tripstandardtype")).getPkValue())
                                .and("entryentity.triparea", "=", ((DynamicObject)entry.get("triparea")).getPkValue())
                                .and("entryentity.currency", "=", ((DynamicObject)entry.get("currency")).getPkValue());
                       // At most one existence query runs per level-row pair; the first hit adds
                       // one message, and break levels ends both loops.
                       if(erDao.isExist(lastQFilter)){
                           addErrorMessage(dataEntity,
                                   ResManager.loadKDString("同一公司报销级别，出差地域，标准类型，币别必须唯一。",
                                           "TripStandardSaveValidator_8",
                                           "fi-er-opplugin", new Object[0]));
                           break levels;
                       }
                    }
                }
            }
        }
        try{
            // Logs the base filter, which for accommodation lacks the per-row conditions because
            // those were built on copies. JSONUtils.toString can throw IOException, which is
            // logged instead of failing the save.
            logger.info("差旅标准保存校验，查询条件：" + JSONUtils.toString(qFilter));
        } catch (IOException e){
            logger.info(e.getMessage());
        }
    }
}
