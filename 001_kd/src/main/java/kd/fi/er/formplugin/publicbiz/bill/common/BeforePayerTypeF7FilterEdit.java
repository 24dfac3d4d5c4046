/*
 * Restricts the selection lists of the bill's payer, supplier and customer fields to enabled base
 * data, optionally narrowed to an organisation. At registration it reads the payer type fields,
 * the company and cost company (from this form, or from the parent view when this form lacks the
 * field) and the public current unit parameter. It then builds one filter for each field that
 * applies and attaches it to that field's before-select event. The filters are built only once, so
 * they reflect the values present when the listeners are registered.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.PayerTypeEnum;

import org.apache.commons.lang3.StringUtils;

public class BeforePayerTypeF7FilterEdit extends AbstractBillPlugIn {

	private static Log log = LogFactory.getLog(BeforePayerTypeF7FilterEdit.class);

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		payerF7Filter();
	}

	private void payerF7Filter() {
		BasedataEdit payerF7 = (BasedataEdit) this.getControl("billpayerid");
		BasedataEdit customerF7 = (BasedataEdit) this.getControl("customer");
		BasedataEdit supplierF7 = (BasedataEdit) this.getControl("supplier");
		// Each type stays null when its control is absent from the form, which turns off the
		// matching branch below.
		Object billPayerType = null;
		Object accountPayerType = null;
		if (this.getControl("billpayertype") != null) {
			billPayerType = this.getModel().getValue("billpayertype");
		}
		if (this.getControl("payertype") != null) {
			accountPayerType = this.getModel().getValue("payertype");
		}
		// The company comes from this form's own control when it has one, otherwise from the
		// parent view's model; the cost company below follows the same order.
		DynamicObject company = null;
		if (this.getControl("company") != null) {
			company = (DynamicObject) this.getModel().getValue("company");
		} else if (this.getView().getParentView().getControl("company") != null) {
			company = (DynamicObject) this.getView().getParentView().getModel().getValue("company");
		}
		// A null company gives a null id, which later leaves the organisation part out of the
		// filter.
		Long companyId = company == null ? null : (Long) company.getPkValue();

		DynamicObject costCompany = null;
		if (this.getControl("costCompany") != null) {
			costCompany = (DynamicObject) this.getModel().getValue("costCompany");
		} else if (this.getView().getParentView().getControl("costCompany") != null) {
			costCompany = (DynamicObject) this.getView().getParentView().getModel().getValue("costCompany");
		}
		Long costCompanyId = costCompany == null ? null : (Long) costCompany.getPkValue();

		// The parameter is read for the company id. Only the value "2" makes the filters use the
		// company; any other value, including null, uses the cost company.
		String publicCurrentUnit = SystemParamterUtil.getPublicCurrentUnit(companyId);

		// Handles the bill-level payer when its type is customer or supplier. The type value
		// itself is passed as the base data type to the organisation filter.
		if (billPayerType != null && (StringUtils.equals(billPayerType.toString(),
				PayerTypeEnum.CUSTOMER.getType()) || StringUtils.equals(billPayerType.toString(),
						PayerTypeEnum.SUPPLIER.getType())) && payerF7 != null) {
			// Enabled records are always required, and the organisation filter is added only when
			// the chosen id is non-null. For example, parameter "2" with no company gives just the
			// enable condition.
			QFilter finalFilter = new QFilter("enable", "=", Boolean.TRUE);
			QFilter orgfilter = null;
			if ("2".equals(publicCurrentUnit)) {
				if (companyId != null) {
					orgfilter = BaseDataServiceHelper.getBaseDataFilter(billPayerType.toString(), companyId);
				}
			} else {
				if (costCompanyId != null) {
					orgfilter = BaseDataServiceHelper.getBaseDataFilter(billPayerType.toString(), costCompanyId);
				}
			}
			if (orgfilter != null) {
				finalFilter.and(orgfilter);
			}
			// Clears whatever list filters the select dialog already carries before adding this
			// one, so finalFilter becomes the only list restriction.
			payerF7.addBeforeF7SelectListener(event -> {
				ListShowParameter payerF7Param = (ListShowParameter) event.getFormShowParameter();
				payerF7Param.getListFilterParameter().getQFilters().clear();
				payerF7Param.getListFilterParameter().getQFilters().add(finalFilter);

			});

		}
		// The account-level payer type drives the supplier field, using the same company or cost
		// company choice as above.
		if (accountPayerType != null && StringUtils.equals(accountPayerType.toString(),
				PayerTypeEnum.SUPPLIER.getType()) && supplierF7 != null) {
			QFilter finalFilter = new QFilter("enable", "=", Boolean.TRUE);
			QFilter orgfilter = null;
			if ("2".equals(publicCurrentUnit)) {
				if (companyId != null) {
					orgfilter = BaseDataServiceHelper.getBaseDataFilter(PayerTypeEnum.SUPPLIER.getType(), companyId);
				}
			} else {
				if (costCompanyId != null) {
					orgfilter = BaseDataServiceHelper.getBaseDataFilter(PayerTypeEnum.SUPPLIER.getType(), costCompanyId);
				}
			}
			if (orgfilter != null) {
				finalFilter.and(orgfilter);
			}
			supplierF7.addBeforeF7SelectListener(event -> {
				ListShowParameter payerF7Param = (ListShowParameter) event.getFormShowParameter();
				payerF7Param.getListFilterParameter().getQFilters().clear();
				payerF7Param.getListFilterParameter().getQFilters().add(finalFilter);
			});
		}
		// Same as the supplier branch, for the customer field. Supplier and customer exclude each
		// other by type, but the bill payer branch is independent, so two fields can get
		// listeners.
		if (accountPayerType != null && StringUtils.equals(accountPayerType.toString(),
				PayerTypeEnum.CUSTOMER.getType()) && customerF7 != null) {
			QFilter finalFilter = new QFilter("enable", "=", Boolean.TRUE);
			QFilter orgfilter = null;
			if ("2".equals(publicCurrentUnit)) {
				if (companyId != null) {
					orgfilter = BaseDataServiceHelper.getBaseDataFilter(PayerTypeEnum.CUSTOMER.getType(), companyId);
				}
			} else {
				if (costCompanyId != null) {
					orgfilter = BaseDataServiceHelper.getBaseDataFilter(PayerTypeEnum.CUSTOMER.getType(), costCompanyId);
				}
			}
			if (orgfilter != null) {
				finalFilter.and(orgfilter);
			}
			customerF7.addBeforeF7SelectListener(event -> {
				ListShowParameter payerF7Param = (ListShowParameter) event.getFormShowParameter();
				payerF7Param.getListFilterParameter().getQFilters().clear();
				payerF7Param.getListFilterParameter().getQFilters().add(finalFilter);
			});
		}
	}

}
