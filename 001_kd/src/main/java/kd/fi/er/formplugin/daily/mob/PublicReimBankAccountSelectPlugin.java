/*
 * Mobile picker for a payer's bank account in public reimbursement. afterCreateNewData takes
 * "payerType" and "payerId" from the caller and offers them first to the
 * "ext.service.er.accountSelectMob" extension; otherwise it loads the payer's accounts and writes
 * one entry row per account. Clicking a row rebuilds an AccountInfo from that row and lets the
 * "accountInfoRowClick" extension attach extra data. The AccountInfo is then returned to the
 * parent view and the picker closes.
 */
package kd.fi.er.formplugin.daily.mob;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.daily.reimburse.topublic.AccountInfo;
import kd.fi.er.business.daily.reimburse.topublic.PublicReimbursePayerAcctUtils;
import kd.fi.er.business.expand.ErExpandServiceFacade;

import org.apache.commons.lang3.StringUtils;

public class PublicReimBankAccountSelectPlugin extends AbstractFormPlugin implements RowClickEventListener {
	private static String accountentryentity = "accountentryentity";
	//默认付款账号
	private static String DEFAULTFLEXPANELAP = "defaultflexpanelap"; 
	//开户银行
	private static String VIEW_BANK = "bebank";
	//银行账号
	private static String VIEW_ACCOUNT = "account";
	//银行户名
	private static String VIEW_BANKNAME = "accountname";
	//币别
	private static String VIEW_CURRENCY = "currency";
	//是否默认
	private static String VIEW_ISDEFAULT = "isdefault";
	//银行户名标签
	private static String BANKNAME_LABEL = "bankname_label";
	//银行账号标签
	private static String ACCOUNT_LABEL = "account_label";

    /**
	 * 注册单据体分录行点击事件
	 */
	@Override
    public void registerListener(EventObject e) {
        AbstractGrid grid = this.getView().getControl(accountentryentity);
        grid.addRowClickListener(this);
    }
	
	@Override
    public void afterCreateNewData(EventObject e) {
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		String payerType = (String)formShowParameter.getCustomParam("payerType");
		Object payerId = formShowParameter.getCustomParam("payerId");
		setThisViweAmountInfo(payerType, payerId);
	}
	
	
	/**
     * 单据体点击处理
     */
    @Override
    public void entryRowClick(RowClickEvent evt) {
        int rowIndex = evt.getRow();
        Control source = (Control) evt.getSource();
        String key = source.getKey();

        // Only clicks on the account entry produce a result; clicks elsewhere leave the form open.
        if (key.equals(accountentryentity)) {
            AccountInfo accountInfo = loadAccountInfo(rowIndex);
            Object invokeExtService = ErExpandServiceFacade.get().invokeExtService(
                    "ext.service.er.accountInfoRowClick", "accountInfoRowClick",
                    new Object[] { rowIndex, this.getModel() },
                    new Class<?>[]{Integer.class, IDataModel.class});
            // A null or "-1" extension result means there is no extension data; any other result
            // is cast to a Map, so an extension must return one. A negative row makes accountInfo
            // null, and that null is still returned to the parent before closing.
            if (accountInfo != null && invokeExtService != null && !"-1".equals(invokeExtService)) {
                accountInfo.setExtMap((Map) invokeExtService);
            }
            this.getView().returnDataToParent(accountInfo);
            this.getView().close();
        }
    }
    
    private void setThisViweAmountInfo(String payerType, Object payerId) {
		// A missing payer id or an empty payer type leaves the list empty and the default panel
		// visible.
		if(payerId==null||StringUtils.isEmpty(payerType)) {
			return;
		}
		Object invokeExtService = ErExpandServiceFacade.get().invokeExtService(
				"ext.service.er.accountSelectMob", "accountSelectMob",
				new Object[] { this.getView(), payerType, Long.valueOf(String.valueOf(payerId))},
				new Class<?>[] { IFormView.class, String.class, Long.class});
                // Any non-null result other than "-1" means the extension has filled the view
                // itself, so the standard loading below is skipped.
                if (invokeExtService != null && !"-1".equals(invokeExtService)) {
                    return;
                }
		List<AccountInfo> accountInfos = getAmountInfo(payerType, payerId);
		
		// No accounts also leaves the default panel visible. Otherwise the panel is hidden and all
		// rows are created in one batch before filling, so row i holds account i.
		if(accountInfos==null||accountInfos.size()==0) {
			return;
		}
		this.getView().setVisible(false, DEFAULTFLEXPANELAP);
		this.getModel().batchCreateNewEntryRow(accountentryentity, accountInfos.size());
		for(int i=0;i<accountInfos.size();i++) {
			fillAccountInfo(accountInfos.get(i), i);
		}
	}
    
    /**
     * 获取付款账号信息
     */
    protected List<AccountInfo> getAmountInfo(String payerType, Object payerId) {
    	// Protected, so a subclass may override the account source. payerId goes through its
    	// string form and must parse as a long; for example, Integer 42 becomes 42L.
    	return PublicReimbursePayerAcctUtils.getAccountInfoByPayerId(payerType, Long.valueOf(String.valueOf(payerId)));
    }
    
    
    private void fillAccountInfo(AccountInfo accountInfo,Integer rowIndex) {
    	IDataModel model = getModel();
    	String accountName = accountInfo.getAccountName();
    	String account = accountInfo.getAccount();
    	model.setValue(VIEW_BANK, accountInfo.getBeBank(), rowIndex);
    	model.setValue(VIEW_BANKNAME, accountName, rowIndex);
    	model.setValue(VIEW_ACCOUNT, account, rowIndex);
    	model.setValue(VIEW_ISDEFAULT, accountInfo.isDefault(), rowIndex);
    	model.setValue(VIEW_BANK, accountInfo.getBeBank(), rowIndex);
    	model.setValue(VIEW_CURRENCY, accountInfo.getCurrency(), rowIndex);
    	// The labels repeat the name and show the account through getHideMidPayerAccount, while
    	// the full number stays in VIEW_ACCOUNT for loadAccountInfo to read back.
    	model.setValue(BANKNAME_LABEL, accountName, rowIndex);
    	model.setValue(ACCOUNT_LABEL, 
    			PublicReimbursePayerAcctUtils.getHideMidPayerAccount(account), rowIndex);
    }
    
    /**
     * 从UI界面中加载银行卡信息
     */
    private AccountInfo loadAccountInfo(int rowIndex) {
        if (rowIndex < 0) {
            return null;
        }
        AccountInfo accountInfo = new AccountInfo();
        IDataModel model = getModel();
        
        FormShowParameter formShowParameter = 
        		this.getView().getFormShowParameter();
        
        // The payer id is read from the "payeraccount" custom parameter, and its value must be a
        // Long or null for the cast.
        Long payerId = (Long) formShowParameter.getCustomParam("payeraccount");
        accountInfo.setPayerId(payerId);
        
        accountInfo.setAccount((String) model.getValue(VIEW_ACCOUNT, rowIndex));
        accountInfo.setAccountName((String) model.getValue(VIEW_BANKNAME, rowIndex));
        accountInfo.setBeBank(model.getValue(VIEW_BANK, rowIndex));
        accountInfo.setCurrency(model.getValue(VIEW_CURRENCY, rowIndex));
        // The flag is cast to Boolean, matching the value fillAccountInfo stored from isDefault.
        accountInfo.setDefault((Boolean) model.getValue(VIEW_ISDEFAULT, rowIndex));
        return accountInfo;
    }
    
}
