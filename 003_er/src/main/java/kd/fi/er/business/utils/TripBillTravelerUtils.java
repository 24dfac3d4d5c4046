/*
 * Builds the filters that limit which people may be chosen as travelers on a trip bill, resets the
 * travelers to the applier, decides when a change of applier means the travelers must be cleared,
 * and counts trip days. The selection scope comes from a per-company system parameter read through
 * SystemParamterUtil: 1 means the company and its subordinate orgs, 2 means the root org and all
 * its subordinates, and any other value means the applier's department only. getF7FilterInfo
 * applies that scope to the picker, and getTravelerF7QFilter returns the same filter for values
 * entered directly.
 */
package kd.fi.er.business.utils;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class TripBillTravelerUtils {
    private final static Log logger = LogFactory.getLog(TripBillTravelerUtils.class);

    /**
     * Registers a listener instead of setting the filter right away, so the scope is worked out
     * each time the traveler picker opens. When company is null, the picker opens with no filter
     * added.
     */
    public static void getF7FilterInfo(DynamicObject company, DynamicObject dept, BasedataEdit travelerF7) {
        travelerF7.addBeforeF7SelectListener(listener -> {
            if (null != company) {
                ListShowParameter list = (ListShowParameter) listener.getFormShowParameter();
                int mulTravelersRange = SystemParamterUtil.getMulTravelersRange(ErCommonUtils.getPk(company));
                Long viewType = 1L;
                switch (mulTravelersRange) {
                    // 公司及其下级组织
                    case 1: {
                        // Passing true to getAllSubordinateOrgs is meant to include the company
                        // itself in the list. Every branch also adds enable = true, so disabled
                        // people are never offered.
                        List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(viewType,
                                Collections.singletonList(ErCommonUtils.getPk(company)), true);
                        list.getListFilterParameter().setFilter(
                                new QFilter("entryentity.dpt.masterid", "in", allOrgList)
                                        .and(new QFilter("enable", "=", Boolean.TRUE)));
                        break;
                    }
                    // 根组织及其下级组织
                    case 2: {
                        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
                        List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(viewType,
                                Collections.singletonList(rootOrgId), true);
                        list.getListFilterParameter().setFilter(
                                new QFilter("entryentity.dpt.masterid", "in", allOrgList)
                                        .and(new QFilter("enable", "=", Boolean.TRUE)));
                        break;
                    }
                    // 仅本部门
                    default: {
                        // The default branch also catches value 0 and any unknown value, so it
                        // reads masterid from dept.
                        list.getListFilterParameter().setFilter(QFilter.of("entryentity.dpt.masterid=?", dept.get("masterid"))
                                        .and(new QFilter("enable", "=", Boolean.TRUE)));
                        break;
                    }
                }
                // 设置左侧组织树的初始组织
                if (0 == mulTravelersRange || 1 == mulTravelersRange) {
                    // Sets the org tree start for ranges 0 and 1. With range 0 the tree opens at
                    // the department; with range 1 it opens at the company. Range 2 leaves the
                    // tree at its usual root.
                    Long id = ErCommonUtils.getPk(dept);
                    if (1 == mulTravelersRange) {
                        id = ErCommonUtils.getPk(company);
                    }
                    listener.getFormShowParameter().setCustomParam("initRootOrgId", id);
                    listener.getFormShowParameter().setCustomParam("initOrgId", id);
                }

                // Asks the list to include people from all sub-orgs of the node picked in the
                // tree, not just the node itself.
                list.setCustomParam("isIncludeAllSub", Boolean.TRUE);
                logger.info("获取当前单据的多出差人选择范围参数:" + list.getListFilterParameter().getQFilters().toString());

            }

        });
    }

    /**
     * 根据输入的值获取人员的过滤条件(实现跟f7一样的枚举逻辑)
     * @param company 申请人所在公司
     * @param dept 申请人所在部门
     */
    public static QFilter getTravelerF7QFilter(DynamicObject company, DynamicObject dept) {
        // Repeats the switch in getF7FilterInfo without the picker setup. Any change to the scope
        // rules must be made in both places, or typed input and picker choices will disagree.
        int mulTravelersRange = SystemParamterUtil.getMulTravelersRange(ErCommonUtils.getPk(company));
        QFilter enableQFilter = new QFilter("enable", "=", Boolean.TRUE);
        QFilter deptQFilter = null;
        Long viewType = 1L;
        switch (mulTravelersRange) {
            // 公司及其下级组织
            case 1: {
                List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(viewType,
                        Collections.singletonList(ErCommonUtils.getPk(company)), true);
                deptQFilter = new QFilter("entryentity.dpt.masterid", "in", allOrgList);
                break;
            }
            // 根组织及其下级组织
            case 2: {
                long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
                List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(viewType,
                        Collections.singletonList(rootOrgId), true);
                deptQFilter = new QFilter("entryentity.dpt.masterid", "in", allOrgList);
                break;
            }
            // 仅本部门
            default: {
                deptQFilter = QFilter.of("entryentity.dpt.masterid=?", dept.get("masterid"));
                break;
            }
        }
        // deptQFilter is set in every branch, so it is not null here.
        return deptQFilter.and(enableQFilter);
    }

    /**
     * 将行程分录及其子分录的出差人重置为申请人
     */
    public static void initGetTravelerDefaultValue(IDataModel model) {
        // The applier's id goes in a one-element array because travelers is a multi-select field
        // set through the model.
        Long[] applierIds = {ErCommonUtils.getPk(model.getValue("applier"))};
        DynamicObjectCollection tripEntrys = model.getDataEntity(true).getDynamicObjectCollection("tripentry");
        for (int i = 0; i < tripEntrys.size(); i++) {
            DynamicObject tripEntry = tripEntrys.get(i);
            DynamicObjectCollection travelers = tripEntry.getDynamicObjectCollection("travelers");
            // Clears the collection first so that setValue leaves only the applier, rather than
            // adding the applier to the travelers already chosen.
            travelers.clear();
            model.setValue("travelers",applierIds,i);
            // 行程报销单
            if(ErEntityTypeUtils.isTripReimburseBill(model.getDataEntityType().getName())){
                DynamicObjectCollection entrys = tripEntry.getDynamicObjectCollection("entryentity");
                for (int j = 0; j < entrys.size(); j++) {
                    DynamicObjectCollection entryTravelers = entrys.get(j).getDynamicObjectCollection("trip2travelers");
                    entryTravelers.clear();
                    // Sub-entry values are addressed by (row j, parent row i), so each trip row's
                    // own sub-entries are reset.
                    model.setValue("trip2travelers",applierIds,j,i);
                }
            }
        }
    }

    /**
     * 判断新申请人和旧申请人所在公司是否需要清空出差人
     */
    public static boolean needRecoverTravels(Long oldCompanyId,Long newCompanyId) {
        // 出差人范围为本部门时必须清空
        int mulTravelersRange = SystemParamterUtil.getMulTravelersRange(newCompanyId);
        // With the department-only scope, any change of applier may change the department, so the
        // travelers are always cleared.
        if(0 == mulTravelersRange){
            return true;
        }

        // Range 2 covers the whole org tree, so a change of company keeps the travelers valid. For
        // example, with range 1 and companies 10 → 20 this returns true, while with range 2 it
        // returns false.
        if(!oldCompanyId.equals(newCompanyId) && 2 != mulTravelersRange){
            return true;
        }

        return false;
    }

    /**
     * Returns 0 when either list is null. Extra rows in the longer list are ignored.
     */
    public static int getPlayDays(List<Date> startdateList, List<Date> enddateList) {
        if (startdateList == null || enddateList == null) {
            return 0;
        } else {
            int rowSize = Math.min(startdateList.size(), enddateList.size());
            int result = 0;

            for (int index = 0; index < rowSize; index++) {
                Date start = startdateList.get(index);
                Date end = enddateList.get(index);

                // 合并首尾相接的连续行程
                while (index < rowSize - 1 && startdateList.get(index + 1).compareTo(enddateList.get(index)) == 0) {
                    // Advancing the outer index here also stops the merged rows from being counted
                    // again.
                    index++;
                    end = enddateList.get(index);
                }

                // Whole days between the dates, plus one, so both ends count. Example: rows
                // 1st–3rd and 3rd–5th merge into 1st–5th, giving 4 + 1 = 5 days. Counted
                // separately they would give 6, with the 3rd counted twice.
                result = result + (int)((end.getTime() - start.getTime()) / 86400000) + 1;
            }

            return result;
        }
    }

}
