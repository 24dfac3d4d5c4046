/*
 * Drives a prepayment bill form that is keyed by a company's system parameters, which are read as
 * "1"/"0" strings and default to "0" when no company is set. When the payer list opens, it may
 * filter by currency. After binding a pushed bill, it re-sets contract entry values and fills the
 * first account row from the bill payer. On every bind, it syncs the relationcontract header field
 * and the payer amount label. Changes to detail type, payer or payer type clear the expense rows.
 * Draw operations are blocked without a payer when supplier filtering is enabled.
 */
package kd.fi.er.formplugin.publicbiz.bill.prepay;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.botp.Draw;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.daily.reimburse.topublic.AccountInfo;
import kd.fi.er.business.daily.reimburse.topublic.PublicReimbursePayerAcctUtils;
import kd.fi.er.business.pub.ContractUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;
import kd.fi.er.formplugin.mobile.amount.query.AmountQueryAndReimburseForMobUtils;
import kd.fi.er.formplugin.publicbiz.bill.common.ChangedAccountByPayer;

import org.apache.commons.lang.StringUtils;

public class PrePayBillEdit extends AbstractBillPlugIn implements ItemClickListener
{
  public void registerListener(EventObject e)
  {
    super.registerListener(e);
    BasedataEdit realCardF7 = (BasedataEdit)getControl("payer");
    // The payer control's filters are reset to an empty list, so the only extra condition is the
    // one the listener adds each time the list opens.
    realCardF7.setQFilters(new ArrayList());
    // Runs on each payer selection: when the company's isgetaccountcurrency parameter is "1", the
    // list also gets the filter currency != 0; with no company, no filter is added.
    realCardF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
      ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
      String isgetaccountcurrency = "0";
      if (getModel().getValue("company") != null) {
        isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)getModel().getValue("company")).getPkValue());
      }
      if ("1".equals(isgetaccountcurrency)) {
        int i = 0;listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("currency", "!=", Integer.valueOf(i)));
      }
    });
  }

  public void afterBindData(EventObject e)
  {
    // Only pushed data is reprocessed here; bills opened normally skip straight to the parameter
    // handling below.
    if (getModel().getDataEntity().getDataEntityState().isPushChanged()) {
      IDataModel model = getModel();
      String detailType = model.getValue("detailtype").toString();
      if (WriteOffMoneyUtils.isContract(getModel())) {
        getView().setEnable(Boolean.FALSE, new String[] { "detailtype" });
        DynamicObjectCollection expsCol = model.getEntryEntity("expenseentryentity");
        String relationcontract = "0";
        if (getModel().getValue("company") != null) {
          relationcontract = SystemParamterUtil.getRelationContract((Long)((DynamicObject)getModel().getValue("company")).getPkValue());
        }
        for (int i = 0; i < expsCol.size(); i++) {
          DynamicObject entry = expsCol.get(i);
          BigDecimal expenseamount = entry.getBigDecimal("expenseamount");
          DynamicObject entrycurrency = entry.getDynamicObject("entrycurrency");
          // The amount and currency are cleared inside beginInit/endInit and then set back from
          // the saved values, so the restore is a change from null to the original value.
          model.beginInit();

          model.setValue("expenseamount", null, i);
          model.setValue("entrycurrency", null, i);
          model.endInit();

          model.setValue("expenseamount", expenseamount, i);
          model.setValue("entrycurrency", entrycurrency, i);
          // Rows take the header cost department and company only when relationcontract is "0",
          // which is also the value when no company is set.
          if ("0".equals(relationcontract)) {
            model.setValue("entrycostdept", model.getValue("costdept"), i);
            model.setValue("entrycostcompany", model.getValue("costcompany"), i);
          }
        }
      }
      else if ("biztype_project".equals(detailType)) {
        getView().setEnable(Boolean.FALSE, new String[] { "iscurrency" });
      }
      // For pushed bills that have a payer, the first account row is filled from that payer.
      DynamicObject billPayer = (DynamicObject)getModel().getValue("billpayerid");
      if (billPayer != null) {
        setAccountEntry(billPayer);
      }
    }

    // These parameters are read again on every bind, pushed or not.
    String isgetaccountcurrency = "0";
    String relationcontract = "0";
    if (getModel().getValue("company") != null) {
      isgetaccountcurrency = 
        SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)getModel().getValue("company")).getPkValue());
      relationcontract = SystemParamterUtil.getRelationContract((Long)((DynamicObject)getModel().getValue("company")).getPkValue());
    }

    // The data-changed flag is saved before relationcontract is written and restored afterwards,
    // so that write alone does not mark the bill as modified.
    boolean ischanged = getModel().getDataChanged();
    if ((getModel().getProperty("relationcontract") != null) && 
      (!getModel().getDataEntity().getDataEntityState().isPushChanged())) {
      getModel().setValue("relationcontract", relationcontract);
      getModel().setDataChanged(ischanged);
    }

    // The payer amount label is refreshed only when the entity type has a billpayerid property and
    // a payer is set.
    if (getModel().getDataEntityType().getProperties().containsKey("billpayerid")) {
      DynamicObject billpayer = (DynamicObject)getModel().getValue("billpayerid");
      if (billpayer != null) {
        ChangedAccountByPayer.setTotalbillPayeramountLab(getModel(), getView(), billpayer);
      }

    }

    // Passes null here, while the row add and delete handlers pass the name of the entry that
    // changed.
    ContractUtil.changeBillHeadContractsconn(getModel(), null);
  }

  public void afterAddRow(AfterAddRowEventArgs e) {
    super.afterAddRow(e);
    ContractUtil.changeBillHeadContractsconn(getModel(), e.getEntryProp().getName());
  }

  public void afterDeleteRow(AfterDeleteRowEventArgs e)
  {
    super.afterDeleteRow(e);
    ContractUtil.changeBillHeadContractsconn(getModel(), e.getEntryProp().getName());
  }

  /**
   * Fills row 0 of accountentry from the payer; it returns at once when there are no rows, since
   * it never creates one.
   */
  private void setAccountEntry(DynamicObject billPayer)
  {
    IDataModel model = getModel();
    int rowCount = model.getEntryRowCount("accountentry");
    if (rowCount <= 0) {
      return;
    }
    int rowIndex = 0;
    String billpayertype = (String)model.getValue("billpayertype");

    String isgetaccountcurrency = "0";
    if (model.getValue("company") != null) {
      isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)model.getValue("company")).getPkValue());
    }

    // Default account info is looked up by payer type and payer id; bank fields are filled only
    // when info is found.
    AccountInfo accountInfo = PublicReimbursePayerAcctUtils.getPayerDefaultInfo((String)model.getValue("billpayertype"), (Long)billPayer.getPkValue());
    if (accountInfo != null) {
      PublicReimbursePayerAcctUtils.fillBankInfo(model, accountInfo, rowIndex);
    }

    // A payer type of bd_supplier, in any case, sets supplier; any other type, including null,
    // sets customer.
    if (StringUtils.equalsIgnoreCase("bd_supplier", billpayertype))
    {
      model.setValue("supplier", billPayer.getPkValue(), rowIndex);
    }
    else model.setValue("customer", billPayer.getPkValue(), rowIndex);

    // The account currency is written only when the parameter is "1" and account info was found.
    if (("1".equals(isgetaccountcurrency)) && (accountInfo != null)) {
      Long tragCurrencyId = ErCommonUtils.getPk(accountInfo.getCurrency() == null ? null : accountInfo.getCurrency());
      model.setValue("accountcurrency", tragCurrencyId, rowIndex);
    }

    if (billPayer.getLocaleString("name").getLocaleValue() != null)
      model.setValue("payername", billPayer.getLocaleString("name").getLocaleValue().trim(), rowIndex);
  }

  public void propertyChanged(PropertyChangedArgs e)
  {
    super.propertyChanged(e);
    String propName = e.getProperty().getName();
    ChangeData[] valueSet = e.getChangeSet();
    // Only the first entry of the change set is used, both for the new value and the old one.
    Object propNewValue = valueSet[0].getNewValue();
    Object oldValue = valueSet[0].getOldValue();
    IDataModel model = getView().getModel();
    switch (propName) {
    case "detailtype":
      // Any detail type change empties the expense rows; for example, biztype_project locks
      // iscurrency at true, while biztype_other unlocks it and sets it to false.
      AmountQueryAndReimburseForMobUtils.clearEntry(model, "expenseentryentity");
      if (!("biztype_project".equals(propNewValue)) && !("biztype_contract".equals(propNewValue))) {
        getView().setEnable(Boolean.TRUE, new String[] { "iscurrency" });
        model.setValue("iscurrency", Boolean.FALSE); break;
      }
      getView().setEnable(Boolean.FALSE, new String[] { "iscurrency" });
      model.setValue("iscurrency", Boolean.TRUE);

      break;
    case "loanamount":
      // Entering a loan amount guarantees one account row exists; existing rows are left
      // unchanged.
      if (model.getEntryEntity("accountentry").size() == 0) {
        model.createNewEntryRow("accountentry");
      }
      break;
    case "entrycontractno":
        // Joins the distinct contract numbers of all expense rows, in row order, with commas; rows
        // C1, C2, C1 give "C1,C2".
        String contractno = model.getEntryEntity("expenseentryentity").stream()
                .map(it -> it.getString("entrycontractno")).distinct().collect(Collectors.joining(","));
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        IDataEntityProperty contractsconn = properties.get("contractsconn");
        // The header is written only if the entity type has a contractsconn property.
        if (contractsconn != null) {
          model.setValue("contractsconn", contractno);
        }
    break;
    case "billpayerid":
    	// Rows are deleted only when an existing payer with a nonzero id is replaced, and either
    	// the detail type is not biztype_other or supplier filtering is off; the first pick from
    	// an empty payer keeps the rows.
    	if (oldValue != null ) {
    		if (((Long) ((DynamicObject) oldValue).getPkValue()).longValue() != 0L && (!"biztype_other".equals(getModel().getValue("detailtype"))  || !isFilterSup())) { //非其他类型或未按供应商过滤时 清空
            getModel().deleteEntryData("expenseentryentity");
            }
          }
    	break;
    	
    case "billpayertype":
		// Any change of payer type deletes all expense rows.
		getModel().deleteEntryData("expenseentryentity");
		break;
    }
  }

  public void beforeDoOperation(BeforeDoOperationEventArgs args)
  {
    super.beforeDoOperation(args);
    // With supplier filtering on, draw_project or draw_contract is cancelled with a tip when no
    // payer is chosen; other operations pass through.
    if (isFilterSup()) {
      if ((args.getSource() instanceof Draw)) {
        if ((("draw_project".equalsIgnoreCase(((Draw)args.getSource()).getOperateKey())) || 
          ("draw_contract".equalsIgnoreCase(((Draw)args.getSource()).getOperateKey()))) && 
          (getModel().getValue("billpayerid") == null)) {
          getView().showTipNotification(ResManager.loadKDString("请先选择往来单位。", "PrePayBillEdit_0", "fi-er-formplugin", new Object[0]));
          args.setCancel(true);
        }
      }
    }
  }

  private boolean isFilterSup()
  {
    // The company's primary key drives the supplier-filter parameter lookup.
    Long company = ErCommonUtils.getPk(getModel().getValue("company"));

    return SystemParamterUtil.getIsPublicUpFilterBySupplier(company);
  }

  /**
   * Before binding, iscurrency is forced true when the company parameter is "1"; otherwise it is
   * left as loaded.
   */
  public void beforeBindData(EventObject e)
  {
    String isgetaccountcurrency = "0";
    if (getModel().getValue("company") != null) {
      isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)getModel().getValue("company")).getPkValue());
    }

    if ("1".equals(isgetaccountcurrency))
      getModel().setValue("iscurrency", Boolean.TRUE);
  }
}
