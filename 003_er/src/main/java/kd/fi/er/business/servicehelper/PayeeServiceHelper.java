/*
 * Finds and maintains payee (er_payeer) accounts and fills payee data into expense-bill rows.
 * Account lookups filter by creator, payer or enabled flag, then all load through
 * getPayerAccountByFilter with the same column list. The default-account pickers rank these
 * results, and changeIsDefaultPayers keeps one default per payer by clearing the others. The F7
 * filter builders combine accounts the users own with ones granted through the t_er_payeeuser
 * table into a single id-in filter. defualtCurrencySetting uses the default pay mode and default
 * account to fill new payment rows and then triggers the receive-amount calculation.
 */
package kd.fi.er.business.servicehelper;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.ObjectUtils;

public class PayeeServiceHelper {

	private static Log logger = LogFactory.getLog(PayeeServiceHelper.class);

	/**
	 * Columns read by every query that goes through getPayerAccountByFilter, so any field later
	 * read from those results (creator, payer, isdefault, currency) must stay in this list.
	 */
	private static String commonSelectFields = "id,outpayer,payeraccount,payeraccount01,payeraccount02,payerbank,banklogo,backgroundimg,currency,payer,creator,isdefault, payeraccountname";

	/**
	 * Looks only at enabled default accounts that the user either created or receives. Because the
	 * filter ties each row to the user, an account whose creator equals its payer must have both
	 * equal to userId.
	 */
	public static DynamicObject getDefaultAccount(Long userId) {
		QFilter uFilter = new QFilter("creator", QCP.equals, userId).or(new QFilter("payer", QCP.equals, userId));
		uFilter = uFilter.and(new QFilter("isdefault", QCP.equals, true));
		List<DynamicObject> defaultAccountsMap = getEnableAccountByFilter(uFilter);
		// 优先级: 自己创建且自己收款 > 收款人是自己 > 自己创建
		DynamicObject defaultAccByCreator = null;
		DynamicObject defaultAccByPayer = null;
		DynamicObject defaultAccByAll = null;
		if (defaultAccountsMap != null && defaultAccountsMap.size() > 0)
			for (DynamicObject acct : defaultAccountsMap) {
				if (Objects.nonNull(acct)) {
					Long creatorId = acct.getLong("creator_id");
					Long payerId = acct.getLong("payer_id");
					// In each bucket the first match wins. Once defaultAccByAll is taken, a later
					// self-created, self-paid account falls through to the payer bucket.
					if (creatorId.equals(payerId) && Objects.isNull(defaultAccByAll)) {
						defaultAccByAll = acct;
					} else if (payerId.equals(userId) && Objects.isNull(defaultAccByPayer))
						defaultAccByPayer = acct;
					else if (creatorId.equals(userId) && Objects.isNull(defaultAccByCreator))
						defaultAccByCreator = acct;
				}
			}
		// Example: the user created a default account for someone else (creator bucket), and
		// another person created one paying the user (payer bucket). The payer-bucket account is
		// returned. Returns null when the user has no enabled default account.
		if (Objects.nonNull(defaultAccByAll))
			return defaultAccByAll;
		else if (Objects.nonNull(defaultAccByPayer))
			return defaultAccByPayer;
		else if (Objects.nonNull(defaultAccByCreator))
			return defaultAccByCreator;
		else
			return null;
	}

	/**
	 * 返回用户的默认收款账号
	 *
	 */
	public static DynamicObject getSingleAccountByPayerID(Long userId) {
		// Only enabled accounts whose payer is userId are returned, so payer_id always matches in
		// the third branch below. That branch therefore catches the first non-default account
		// created by someone else.
		List<DynamicObject> acctList = getPayerAccountByPayerID(userId, false); // 获取当前收款人绑定的所有启用账户
		DynamicObject defaultAcct = null,
				creatBySelfAcct = null,
				creatByOtherAcct = null;
		// Each slot keeps the first account that reaches it. A later self-created account that
		// arrives after creatBySelfAcct is filled falls into the third branch instead.
		for (DynamicObject acct : acctList) {
			if (Objects.isNull(defaultAcct) && acct.getBoolean("isdefault"))
				defaultAcct = acct;
			else if (Objects.isNull(creatBySelfAcct) && userId.equals(acct.getLong("creator_id")))    // 用户自己绑定的
				creatBySelfAcct = acct;
			else if (Objects.isNull(creatByOtherAcct) && userId.equals(acct.getLong("payer_id")))
				creatByOtherAcct = acct;
		}
		// Result order is: a default account, then a self-created one, then any other. The result
		// is null only when the user has no enabled account as payer.
		if (Objects.nonNull(defaultAcct))
			return defaultAcct;
		else if (Objects.nonNull(creatBySelfAcct))
			return creatBySelfAcct;
		else
			return creatByOtherAcct;
	}

	/**
	 * 获取默认的支付方式 bd_settlementtype:结算类型<br>
	 * 	1. 启用<br>
	 * 	2. 默认值 <br>
	 *
	 */
	public static DynamicObject getDefaultPayMode() {
		// The pay mode must be the default one, enabled, and in status C. It is read through the
		// cache, and the first match is returned, or null if none.
		QFilter qFilter = new QFilter("isdefault", QCP.equals, true);
		qFilter.and(new QFilter("enable", QCP.equals, Boolean.TRUE));
		qFilter.and(new QFilter("status", QCP.equals, "C"));
		QFilter[] qFilters = { qFilter };
		String selectFileds = "id,name,number,settlementtype";
		DynamicObject payMode = BusinessDataServiceHelper.loadSingleFromCache("bd_settlementtype", selectFileds,
				qFilters);
		return payMode;
	}

	/**
	 * 获取用户所有的付款账号
	 * 
	 * @param creatorID
	 * @param isIncludeUnEnable
	 *            是否包含不启用账号
	 * @return
	 */
	public static List<DynamicObject> getPayerAccountByCreatorID(Long creatorID, boolean isIncludeUnEnable) {
		QFilter uFilter = new QFilter("creator", QCP.equals, creatorID);
		if (isIncludeUnEnable) {
			return getPayerAccountByFilter(uFilter);
		} else {
			return getEnableAccountByFilter(uFilter);
		}
	}

	/**
	 * 获取用户所有的付款账号
	 * 
	 * @param payerID
	 * @param isIncludeUnEnable
	 *            是否包含不启用账号
	 * 
	 */
	public static List<DynamicObject> getPayerAccountByPayerID(Long payerID, boolean isIncludeUnEnable) {
		QFilter pFilter = new QFilter("payer", QCP.equals, payerID);
		if (isIncludeUnEnable) {
			return getPayerAccountByFilter(pFilter);
		} else {
			return getEnableAccountByFilter(pFilter);
		}
	}

	/**
	 * 获取启用的账号
	 * 
	 */
	private static List<DynamicObject> getEnableAccountByFilter(QFilter filter) {
		QFilter qFilter = filter.and(new QFilter("enable", QCP.equals, true));
		return getPayerAccountByFilter(qFilter);
	}

	/**
	 * 根据条件过滤获取付款账号
	 * 
	 * @param filter
	 * @return
	 */
	public static List<DynamicObject> getPayerAccountByFilter(QFilter filter) {
		// loadFromCache returns a map keyed by primary key, and only its values are kept. The
		// resulting list is modified in place by getOtherDefaultAccountByPayerID, so callers get a
		// list they can change.
		List<DynamicObject> dynamicObjects = BusinessDataServiceHelper.loadFromCache("er_payeer",commonSelectFields,
				new QFilter[] {filter}).entrySet().stream().map((t)->t.getValue()).collect(Collectors.toList());
		return dynamicObjects;
	}


	/**
	 * 	页面点击保存时, 这时可能是新增一个付款信息, 需要更改另一个是默认的为非默认
	 *
	 */
	public static void changeIsDefaultPayers(Long userId, Object curPayInfoPkID) {
		// Disabled accounts are included, so a disabled account still marked default is cleared
		// too. All changed accounts are written in a single update, and nothing is saved when no
		// other default exists.
		List<DynamicObject> payAccounts = getOtherDefaultAccountByPayerID(userId, curPayInfoPkID, true);
		if ((payAccounts != null) && (payAccounts.size() > 0)) {
			for (DynamicObject payAcc : payAccounts)
				payAcc.set("isdefault", Boolean.valueOf(false));
			SaveServiceHelper.update(payAccounts.toArray(new DynamicObject[payAccounts.size()])); // 修改为默认账号为否
		}
	}

	/**
	 * 	获取付款用户除当前账号外的默认账号列表
	 *
	 */
	public static List<DynamicObject> getOtherDefaultAccountByPayerID(Long payerID, Object curPayInfoPkID,
																	  boolean isIncludeUnEnable) {
		List<DynamicObject> acctsOfPayerID = getPayerAccountByPayerID(payerID, isIncludeUnEnable);
		Iterator<DynamicObject> acctIter = acctsOfPayerID.iterator();
		while (acctIter.hasNext()) {
			DynamicObject acct = acctIter.next();
			// Removes through the iterator so the loaded list can be filtered while iterating.
			// What remains are the payer's default accounts other than curPayInfoPkID.
			if (!acct.getBoolean("isdefault") || (acct.getPkValue().equals(curPayInfoPkID))) {
				acctIter.remove();
			}
		}
		return acctsOfPayerID;
	}

	/**
	 * 根据金融机构编码找到对应的卡片logo
	 * @param numForFinorg
	 * @return
	 */
	public static Map<String, String> getPayerBankPicUrl(String numForFinorg) {

		Map<String,String> map = new HashMap<>(2);

        ORM orm = ORM.create();
	    //查询报销单上面卡号对应的模板样式
		QFilter filter = new QFilter("number", QCP.equals, numForFinorg);
		QFilter[] qFilters = { filter };
		// When several finance institutions share this number, the loop overwrites the entries, so
		// the last row's logo wins. No match returns an empty map.
		DynamicObjectCollection query = orm.query("bd_finorginfo", qFilters);
		if (query != null) {
			if (query.isEmpty())
				return map;
			for(int i=0;i<query.size();i++) {
				DynamicObject dynamicObject = query.get(i);
				String logo = dynamicObject.getString("logo");
				String backgroundimg = "";
				map.put("logo", logo);
			    map.put("backgroundimg", backgroundimg);
			}
		}
		return map;
	}

	// 判断付款账号位数并分割账号
	public static Map<String,String> getAllTypePayerAccount(String payeraccount){
		Map<String,String> ret = new HashMap<>(2);
		if (payeraccount!=null) {
			String payeraccount01 = null;
			String payeraccount02 = null;
			String payersub = null;
			// Examples: "123" gives "123" for both values. "12345678" gives "(*5678)" and the full
			// number. "6222021234567890" gives "(*7890)" and "622202 *** 7890". A null account
			// returns an empty map.
			int payeraccountLen = payeraccount.length();
			// 只判断卡号
			if(payeraccountLen < 4) {
				payeraccount01 = payeraccount;
				payeraccount02 = payeraccount;
			}else if(payeraccountLen >= 4 && payeraccountLen < 10) {
				payersub = payeraccount.substring(payeraccount.length()-4, payeraccount.length()); //截取后四位数
				payeraccount01 = "(*"+payersub+")";
				payeraccount02 = payeraccount;
			}else if(payeraccountLen >= 10) {
				payersub = payeraccount.substring(payeraccount.length()-4, payeraccount.length()); //截取后四位数
				payeraccount01 = "(*"+payersub+")";
				String payerstr02 = payeraccount.substring(0, 6);
				payeraccount02 = payerstr02+" *** "+payersub;
			}
			ret.put("payeraccount01", payeraccount01);
			ret.put("payeraccount02", payeraccount02);
		}
		return ret;
	}
	
	@Deprecated
	public static void getPayeeF7Filter(BeforeF7SelectEvent beforeF7SelectEvent,IFormView view){
		final ListShowParameter accountF7Param = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
		Long userId = CommonServiceHelper.getCurrentUserID();
		// 获取申请人
		DynamicObject applier = (DynamicObject) view.getModel().getValue("applier");
		// Without an applier the id stays 0, which matches no user, so only the current user's
		// accounts pass the filter.
		Long applierId=0l;
		if (applier != null) applierId = (Long) applier.getPkValue();
		// 按申请人和当前用户过滤收款账户
		setPayeeF7FilterByApplierAndCurrentUser( accountF7Param, applierId, userId);
		
	}
	
	@Deprecated
	public static void setPayeeF7FilterByApplierAndCurrentUser(final ListShowParameter accountF7Param,Long applierId,Long userId){
		List<Long> userIdCollection = new ArrayList<>(2);
		userIdCollection.add(applierId);
		userIdCollection.add(userId);
		// The same two ids are used as payer ids, creator ids and grantor ids. The resulting
		// filter is appended to the filters the F7 list already has.
		accountF7Param.getListFilterParameter().getQFilters().add(getPayeeF7Filter(userIdCollection,userIdCollection,userIdCollection)); 

	}

	public static QFilter getPayeeF7Filter(List<Long> payerIdCollection,
										   List<Long> creatorIdCollection,
										   List<Long> authUerBaseDataIdColl){
		// 再通过委托依赖获取人员
		List<Object> authPayerInfoId = getPayerAuthUserId(authUerBaseDataIdColl);
		// 添加启用的过滤
		QFilter resultFilter = new QFilter("enable", QCP.equals, true);
		// Accounts qualify when they are enabled and either paid to, or created by, one of the
		// given users.
		QFilter prFilter = new QFilter("payer", QCP.in, payerIdCollection);
		prFilter = prFilter.or("creator", QCP.in, creatorIdCollection);
		resultFilter = resultFilter.and(prFilter);

		logger.info("kd.fi.er.business.servicehelper.PayeeServiceHelper.getPayeeF7Filter QFilter:" + resultFilter);

		QFilter[] qFilters = { resultFilter };
		// 根据我的付款数据查可以使用的payer
		String selectPayeePros = "id,payerbank,outpayer,payeraccount";//先查询出来  再进行处理
		DynamicObject[] query = BusinessDataServiceHelper.load("er_payeer",selectPayeePros,qFilters);
		List<Object> list = Lists.newArrayListWithExpectedSize(query.length);//要给的ids数组
		//通过银行、付款账号、付款账户查询出id去重
		Set<String> distinctSet = new HashSet<>(query.length);
		for(int i=0;i<query.length;i++) {
			DynamicObject dynamicObject = query[i];
			Long pkId = (Long) dynamicObject.getPkValue();
			// The key is outpayer, then bank, then account, concatenated. Two records with the
			// same three values keep only the id loaded first, so each card is offered once.
			String payerAccountInfo = dynamicObject.getString("outpayer")+ dynamicObject.getString("payerbank") + dynamicObject.getString("payeraccount");
			if (distinctSet.add(payerAccountInfo)) {
				list.add(pkId);
			}
		}

		// 合并委托授权的收款账户
		list.addAll(authPayerInfoId);
		// Ids granted through t_er_payeeuser are appended without the enable check or the
		// de-duplication applied above. The returned filter therefore selects by id alone.
		resultFilter = new QFilter("id", QCP.in, list.toArray());
		logger.info("kd.fi.er.business.servicehelper.PayeeServiceHelper.getPayeeF7Filter after QFilter ids[]:" + list);

		return resultFilter;
	}

	@Deprecated
	public static List<Object> getPayerAuthUserId(Long userId,Long applierId){
		List<Long> authUerBaseDataIdColl = new ArrayList<>(2);
		authUerBaseDataIdColl.add(userId);
		authUerBaseDataIdColl.add(applierId);
		return getPayerAuthUserId(authUerBaseDataIdColl);
	}

	
	public static List<Object> getPayerAuthUserId(List<Long> authUerBaseDataIdColl){
		// 授权人员fbaseDateId, 付款人员fid
		List<Object> list = new ArrayList<>();
		// A null or empty list returns an empty list without querying, which also avoids building
		// an empty IN clause.
		if(authUerBaseDataIdColl!=null && authUerBaseDataIdColl.size() >0) {
			StringBuilder sqlBuffer = new StringBuilder();
			sqlBuffer.append("SELECT a.FID as payerid,a.FBasedataId as payerUserid "); // 授权
			sqlBuffer.append("FROM t_er_payeeuser a "); // 授权
			sqlBuffer.append("where a.FBasedataId in (") ;
			
			// Builds the IN list by appending each Long value, comma-separated, for example "in
			// (101,202) ". Every element must be non-null, or the literal "null" ends up in the
			// SQL.
			for(int i=0;i< authUerBaseDataIdColl.size();i++) {
				sqlBuffer.append(authUerBaseDataIdColl.get(i)) ;
				if(i<authUerBaseDataIdColl.size()-1) {
					sqlBuffer.append(",") ;
				}
			}
			sqlBuffer.append(") ") ;
			
			logger.info("getPayerAuthUserId-sqlBuffersql"+sqlBuffer);
			// The handler fills the captured list with each row's FID (the payee account id) as a
			// Long. Its return value is ignored.
			DB.query(DBRoute.of("er"), sqlBuffer.toString(), new ResultSetHandler<String>() {
				@Override
				public String handle(ResultSet rs) throws Exception {
					while(rs.next()) {
						list.add(rs.getLong("payerid")) ;
					}
					return null;
				}
			});
			return list;
		}else {
			return list;
		}
	}
	
	/**
	 * 新增收款行时带出默认入账币别、支付方式和收款账户，并计算收款金额
	 * @param e
	 * @param model
	 * @param view
	 */
	public static void defualtCurrencySetting(AfterAddRowEventArgs e, IDataModel model, IFormView view) {
		RowDataEntity[] rowDataEntities = e.getRowDataEntities();
		// Stays "0" (settle in document currency) when the bill has no company field. Otherwise
		// the company's system parameter decides, and "1" means settle in the entry currency.
		String isgetaccountcurrency = "0";//以单据币别核销
		if(model.getValue("company") != null)//老版本没有该字段
			isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long)((DynamicObject)model.getValue("company")).getPkValue());
		// Declared outside the loop but only set inside the row-0 block. It must be non-null for
		// the payment amount to be computed.
		Long tragCurrency = null;
		if(rowDataEntities.length > 0) {
			for(RowDataEntity rowDataEntity : rowDataEntities) {
				
				int rowIndex = rowDataEntity.getRowIndex();
				//带出单据币别
				DynamicObject currency = (DynamicObject) model.getValue("currency");
				//带出默认支付方式，为空情况下默认为默认结算方式
				DynamicObject paymode = model.getDataEntity(true).getDynamicObjectCollection("accountentry")
                        .get(rowIndex).getDynamicObject("paymode");
				// The row's existing pay mode is kept. Only an empty one is replaced by the
				// default settlement type, which may itself be null.
				if(paymode == null) {
					paymode = getDefaultPayMode();
				}
				//赋值到模型
				Object oldAccountCurrency = model.getValue("accountcurrency", rowIndex);
				// An entry currency already present on the row is not overwritten here. It
				// defaults to the bill currency only when empty.
				if (oldAccountCurrency == null) {
					model.setValue("accountcurrency", currency == null ? null : currency.getPkValue(), rowIndex);
				}
				model.setValue("paymode", paymode == null ? null : paymode.getPkValue(), rowIndex);
				String billType = model.getDataEntity().getDynamicObjectType().getName();
				
				// Only the first row gets the payee account, the entry-currency handling and the
				// receive-amount calculation. Other added rows just get currency and pay mode.
				if(rowIndex == 0){
					// Bills other than public reimbursement and daily loan get the applier's
					// default account as the payee.
					if(!ErEntityTypeUtils.isPublicReimburseBill(billType) && !ErEntityTypeUtils.isDailyLoanBill(billType)) {
						//带出申请人的默认收款账户
						Object currentUser = model.getValue("applier");
						DynamicObject payer = null;
						if (currentUser != null) {
							payer = getDefaultAccount(Long.valueOf(((DynamicObject) currentUser).getPkValue().toString()));
						}
						model.setValue("payer", payer == null ? null : payer.getPkValue(), rowIndex);
						// With a parameter value other than "0" or "1", tragCurrency stays null
						// here, so no receive amount is computed below.
						if("1".equals(isgetaccountcurrency)) {
							//以入账币别核销
							Map<String,Object> exchangeMap = new HashMap<>(); //存放汇率和币别
							// The payee account's currency is preferred, then the bill currency. A
							// rate is looked up only when a currency was found; otherwise
							// exchangeMap stays empty.
							model.setValue("iscurrency",Boolean.TRUE);
							//优先取收款账户币别，否则取单据币别
							if(payer != null && payer.get("currency")!=null) {
								tragCurrency = payer.get("currency") == null ? null : ErCommonUtils.getPk(payer.get("currency"));
							}else {
								tragCurrency = currency == null ? null : (Long) currency.getPkValue();
							}
							//查询入账币别汇率
							if(tragCurrency != null) 
								exchangeMap = AmountChangeUtil.getCurrentEntryExchangeRate(tragCurrency, model);
							model.setValue("accountcurrency", tragCurrency , rowIndex);
							// The quote type and rate are written between beginInit and endInit.
							// After that, accountcurrency and accexchangerate are refreshed with
							// updateView.
							model.beginInit();
							//为空时默认给0
							String quoteType       = (String)  ObjectUtils.defaultIfNull(exchangeMap.get("quoteType"),       "0");
							BigDecimal accchangeRate = (BigDecimal)ObjectUtils.defaultIfNull(exchangeMap.get("exchangeRate"), BigDecimal.ZERO);
							model.setValue("accquotetype", quoteType, rowIndex);
							model.setValue("accexchangerate", accchangeRate, rowIndex);
							model.endInit();
							view.updateView("accountcurrency", rowIndex);
							view.updateView("accexchangerate", rowIndex);
						}else if("0".equals(isgetaccountcurrency)) {
							//以单据币别核销
							tragCurrency = model.getValue("currency")!=null?(Long) ((DynamicObject) model.getValue("currency")).getPkValue():null;
						}
					}else if(ErEntityTypeUtils.isPublicReimburseBill(billType) || ErEntityTypeUtils.isDailyLoanBill(billType) || ErEntityTypeUtils.isPrePayBill(billType)) { // 对公或者日常付款业务时
						// In document-currency mode the row's entry currency is overwritten with
						// the bill currency, even if one was already set. Otherwise the row's
						// current entry currency becomes the target.
						if("0".equals(isgetaccountcurrency)){
							tragCurrency = model.getValue("currency")!=null?(Long) ((DynamicObject) model.getValue("currency")).getPkValue():null;
							model.setValue("accountcurrency", currency == null ? null : currency.getPkValue(), rowIndex);
						}else {
							tragCurrency = model.getValue("accountcurrency",rowIndex) == null ? null:(Long) ((DynamicObject) model.getValue("accountcurrency",rowIndex)).getPkValue();
						}
					}
		
					// Each bill type reads its own amount field. Reimbursement and trip
					// reimbursement also read their write-off type, and other types keep "1". Bill
					// types not listed keep zero and skip the calculation.
					BigDecimal payAmount = BigDecimal.ZERO; //默认付款金额
					String loanType = "1";   //默认按申请金额 (借还和核销方式)
					if(ErEntityTypeUtils.isDailyReimburseBill(billType) || ErEntityTypeUtils.isPublicReimburseBill(billType)) {
						payAmount = (BigDecimal)model.getValue("payamount");
						loanType = (String)model.getValue("writeofftype");
					}else if(ErEntityTypeUtils.isDailyLoanBill(billType)){
						//借款申请的付款就是借款金额
						payAmount = (BigDecimal)model.getValue("approveamount");
					}else if(ErEntityTypeUtils.isTripReimburseBill(billType)) {
						payAmount = (BigDecimal)model.getValue("encashamount");
						loanType = (String)model.getValue("loanchecktype");
					}else if (ErEntityTypeUtils.isTripReqBill(billType)){
						payAmount = (BigDecimal)model.getValue("encashamount");
					}
					// Runs only for a positive amount and a known target currency. For example, an
					// approveamount of 500 on a daily loan with a currency set triggers
					// setReciveAmount.
					if(payAmount != null && payAmount.compareTo(BigDecimal.ZERO) > 0 && tragCurrency != null) {
						   AmountChangeUtil.setReciveAmount(view,model,payAmount,loanType);
					}
				}
			}
		}
	}

}
