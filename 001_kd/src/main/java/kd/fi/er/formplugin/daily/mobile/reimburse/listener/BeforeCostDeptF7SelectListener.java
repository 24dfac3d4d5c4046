/*
 * F7 selection listener for cost department fields that sets the picker's scope from the
 * costdeptscope parameter of the bill's main org. The model-based constructor reads the company,
 * applier, main org and that parameter once. It turns multi-select off for the first expense entry
 * row, and for trip reimbursement, trip request, expense record and trip record bills. When the
 * picker opens, scope "2" shows the suborgs of the applier's company, and scope "4" shows those of
 * the companies behind the applier's departments. List pickers also get the multi-select flag and
 * a filter that hides frozen structures.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse.listener;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDException;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
 * 费用承担部门配置
 * 
 *
 */
public class BeforeCostDeptF7SelectListener implements BeforeF7SelectListener {    

	private Long applierCompanyId;
	private Object costdeptScope;
	private Long applierId;
	/**
	 * Defaults to multi-select, and only the bill checks in the model constructor clear it.
	 */
	private Boolean multipleSelect = true;

	private static String parameterName = "costdeptscope";
	private static final Log log = LogFactory.getLog(BeforeCostDeptF7SelectListener.class);
    
    public BeforeCostDeptF7SelectListener(IDataModel model){
        String mainOrg = model.getDataEntityType().getMainOrg(); 
        
        try {
            // The main org field name comes from the entity type, and "_id" reads its stored key.
            Long mainOrgId = (Long) model.getValue(mainOrg + "_id");
            this.applierCompanyId = (Long) model.getValue("company_id");
            this.applierId = ErCommonUtils.getPk(model.getValue("applier"));
        	this.costdeptScope = ErCommonUtils.getEMParameter(mainOrgId,parameterName);
            
        	IDataEntityProperty expenseProp=model.getProperty("expenseentryentity");
			// Multi-select is switched off only when the entry exists and its current row index is
			// 0. Other rows keep it on.
			if(expenseProp!=null && model.getEntryCurrentRowIndex("expenseentryentity") == 0) {
				this.multipleSelect = false;
			}
			
			//差旅报销单
			if (ErEntityTypeUtils.isTripReimburseBill(model.getDataEntityType().getName())) {
				this.multipleSelect = false;
			}
			
			//差旅申请单
			if (ErEntityTypeUtils.isTripReqBill(model.getDataEntityType().getName())) {
				this.multipleSelect = false;
			}

			//日常消费记录、差旅消费记录
			if (ErEntityTypeUtils.isExpenseRecordBill(model.getDataEntityType().getName())
					|| ErEntityTypeUtils.isTripRecordBill(model.getDataEntityType().getName())) {
				this.multipleSelect = false;
			}
			
		} catch (KDException e) {
			// A KDException from any read is logged and swallowed. Fields set before the failure
			// keep their values, and the rest stay null or at their defaults.
			log.info("catch the exception:" + e.getMessage());
		}
    }
    
    /**
     * This constructor sets no applier, so scope "4" never applies and multi-select stays on.
     */
    public BeforeCostDeptF7SelectListener(Long mainOrgId,Long applierCompanyId){
        this.applierCompanyId= applierCompanyId;
        this.costdeptScope = ErCommonUtils.getEMParameter(mainOrgId,parameterName);
    }
    
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        event.getProperty().getName();
      
		// Any scope other than "2" or "4" adds no range, leaving only the list filter below.
		if ("2".equals(this.costdeptScope)) {
			List<Long> allSubOrgWithoutCompany = OrgUnitServiceHelper.getAllSubordinateOrgs("01",
					Lists.newArrayList(this.applierCompanyId), true);
			// The applier's company is used as the tree root, as the initial org and as the base
			// for the suborg range.
			event.getFormShowParameter().setCustomParam("rootId", this.applierCompanyId);
			event.getFormShowParameter().setCustomParam("range", allSubOrgWithoutCompany);
			event.getFormShowParameter().setCustomParam("initOrgId", this.applierCompanyId);
			event.getFormShowParameter().setCustomParam("isIncludeAllSub", Boolean.TRUE);
		} else if("4".equals(this.costdeptScope) && applierId != null) {
		    //申请人部门
		    QFilter qFilter = new QFilter("id", "=", applierId);
		    // The user is read from cache with only the department field of its entry rows.
		    DynamicObject applier = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "entryentity.dpt", new QFilter[] { qFilter });
		    DynamicObjectCollection depts = applier.getDynamicObjectCollection("entryentity");
		    // Each department row of the applier gives one department ID, and each ID is mapped to
		    // a company. Duplicate companies are passed on as they are.
		    List<Long> dpt = depts.stream().map(v -> ErCommonUtils.getPk(v.get("dpt"))).collect(Collectors.toList());
		    List<Long> companyId = dpt.stream().map(id -> CoreBaseBillServiceHelper.initCompanyByDept(id))
					.collect(Collectors.toList());
		    List<Long> allSubOrgWithoutCompany = OrgUnitServiceHelper.getAllSubordinateOrgs("01", companyId, true);
		    event.getFormShowParameter().setCustomParam("range", allSubOrgWithoutCompany);
			event.getFormShowParameter().setCustomParam("isIncludeAllSub", Boolean.TRUE);		    
		}
		
		// Only list pickers get the multi-select flag and the filter.
		if( event.getFormShowParameter() instanceof ListShowParameter) {
	        ListShowParameter formShowParameter = (ListShowParameter) event.getFormShowParameter();
	        formShowParameter.setMultiSelect(multipleSelect);
	        // The list filter is set to hide departments whose structure is frozen.
	        formShowParameter.getListFilterParameter().setFilter(new QFilter("structure.isfreeze", "=", false));
		}
    }
    
}
