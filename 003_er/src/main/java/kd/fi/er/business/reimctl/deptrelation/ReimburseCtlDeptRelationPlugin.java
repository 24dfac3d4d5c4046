/*
 * Backs the form of a reimbursement-control department relation bill: it keeps each row's
 * structure field in step with its department and narrows two F7 pickers. When a reimbursement or
 * cost-bearing department changes, propertyChanged finds that department's structure and writes
 * the structure's key into the same row. The expense item picker hides items already used by other
 * stored relation bills and offers only items whose isreimburseamountctl is "2". The cost-bearing
 * department picker hides departments chosen on other rows of this bill. Both listeners read the
 * model when the picker opens, so they see the bill's current unsaved rows.
 */
package kd.fi.er.business.reimctl.deptrelation;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.OrgServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

public class ReimburseCtlDeptRelationPlugin extends AbstractFormPlugin {

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		// Every change in the change set is read, so a batch change to several rows updates
		// the structure field of each changed row.
		for (ChangeData changeData : e.getChangeSet()) {
			Object newValue = changeData.getNewValue();
			int rowIndex = changeData.getRowIndex();

			// 报销部门和费用承担部门变化时，自动带出对应的组织结构
			if (Arrays.asList("reimdept", "dept").contains(name)) {
				// Picks the sibling field to fill: "reimdept" maps to "reimdeptstruct" and "dept"
				// maps to "deptstruct".
				String structFieldName = "reimdept".equals(name)? "reimdeptstruct": "deptstruct";
				if (newValue != null) {
					DynamicObject newOrgDO = (DynamicObject) newValue;
					// The org view scheme comes from the field's own metadata on the deptrelation
					// entry. The structure is therefore resolved under the view that field is
					// configured with.
					OrgProp reimDeptProp = (OrgProp) getModel().getDataEntityType().getAllEntities()
							.get("deptrelation").getProperty(name);
					String orgViewId = reimDeptProp.getOrgViewScheme().getId();

					// The view id is held as a string and is parsed to Long here. A non-numeric id
					// would throw NumberFormatException.
					DynamicObject bosOrgStructureDO = OrgServiceHelper.getBosOrgStructureDO((Long) newOrgDO.getPkValue(),
							Long.valueOf(orgViewId));
					getModel().setValue(structFieldName, ErCommonUtils.getPk(bosOrgStructureDO), rowIndex);

				} else {
					// Clearing the department also clears its structure, so the row never keeps a
					// structure left over from a removed department.
					getModel().setValue(structFieldName, null, rowIndex);

				}
			}
		}
	}

	@Override
	public void registerListener(EventObject e) {
		// 监听报销事项F7
		BasedataEdit expenseItemBE = (BasedataEdit) this.getControl("expenseitems");
		expenseItemBE.addBeforeF7SelectListener(new BeforeF7SelectListener() {
			@Override
			public void beforeF7Select(BeforeF7SelectEvent event) {
				// 获取其它报销控制部门关系单中已选中的报销事项，过滤掉这些事项
				IDataModel model = getModel();

				// Loads the id and expense items of every relation bill except the one that is
				// open. The open bill's own items therefore stay selectable in it.
				Map<Object, DynamicObject> relationDOMap = BusinessDataServiceHelper.loadFromCache("er_reimctldept_relation",
						"id, expenseitems",
						new QFilter[] { QFilter.of("id != ?", new Object[] { model.getDataEntity().getPkValue() }) });

				Set<Long> expenseItemIdsInOtherBill = new HashSet<Long>();
				// Each bill's expenseitems is a multi-value collection, and each element's
				// fbasedataId holds the referenced item. The Set merges items that appear in
				// several bills.
				relationDOMap.values().stream().forEach(relation->{
					relation.getDynamicObjectCollection("expenseitems").stream().forEach(expenseitem->{
						expenseItemIdsInOtherBill.add((Long) expenseitem.getDynamicObject("fbasedataId").getPkValue());
					});
				});

				// The "not in" filter is added only when some item was found, so no filter with an
				// empty list is built.
				if (!expenseItemIdsInOtherBill.isEmpty()) {
					event.getCustomQFilters().add(new QFilter("id", "not in", expenseItemIdsInOtherBill));
				}

				// 只显示报销金额管控方式为部门管控的支出项目
				String deptCtl = "2";
				// This filter is added on every opening, and it combines with the exclusion filter
				// above.
				event.getCustomQFilters().add( QFilter.of("isreimburseamountctl=?", new Object[] { deptCtl }));
			}
		});

		// 监听费用承担部门F7
		OrgEdit deptEdit = (OrgEdit) this.getControl("dept");
		deptEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
			@Override
			public void beforeF7Select(BeforeF7SelectEvent event) {
				// The row being edited is skipped. Its current department can therefore be picked
				// again, while departments on other rows cannot.
				int curRow = event.getRow();
				IDataModel model = getModel();

				DynamicObjectCollection deptRelationEntryDOs = model.getDataEntity(true).getDynamicObjectCollection("deptrelation");
				List<Long> deptIdsInOtherRow = Lists.newArrayListWithExpectedSize(deptRelationEntryDOs.size());
				for (int i = 0; i < deptRelationEntryDOs.size(); i++) {
					if (i != curRow) {
						DynamicObject deptRelationDO = deptRelationEntryDOs.get(i);
						DynamicObject deptDO = deptRelationDO.getDynamicObject("dept");
						// Rows with no department chosen yet add nothing to the exclusion list.
						if (deptDO != null) {
							deptIdsInOtherRow.add((Long) deptDO.getPkValue());
						}
					}
				}

				if (!deptIdsInOtherRow.isEmpty()) {
					event.addCustomQFilter(new QFilter("id", "not in", deptIdsInOtherRow));
				}

			}
		});
	}

}
