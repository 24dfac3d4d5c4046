/*
 * Holds a currency's id, amount precision, sign, name and code, either loaded from the cached
 * bd_currency record or passed in directly, and builds a DecimalFormat for amounts at that
 * precision. ReimburseAmountControlResultBO uses the loading constructor, rounding its amounts to
 * the precision and taking the name and formatting for its over-quota message.
 */
package kd.fi.er.business.daily.service.model;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 币别 封装类
 * 
 */
public class CurrencyBO implements Serializable {
	private static final long serialVersionUID = 3528297126109950006L;
	/**
	 * 币别 主键
	 */
	private Long currencyId;
	/**
	 * 币别 精度
	 */
	private Integer precision;
	/**
	 * 币别 符号
	 */
	private String symbol;

	/**
	 * 币别 名称
	 */
	private String name;

	/**
	 * 币别 编码
	 */
	private String number;

	/**
	 * Loads the bd_currency record for the id from cache and copies amtprecision, sign, the name
	 * in the current language and number from it.
	 */
	public CurrencyBO(Long currencyId) {
		this.currencyId = currencyId;

		DynamicObject currencyDO = BusinessDataServiceHelper.loadSingleFromCache(currencyId, "bd_currency");
		this.precision = currencyDO.getInt("amtprecision");
		this.symbol = currencyDO.getString("sign");
		this.name = currencyDO.getLocaleString("name").getLocaleValue();
		this.number = currencyDO.getString("number");
	}

	/**
	 * Sets only id, precision and sign, so getName and getNumber return null for objects built
	 * this way.
	 */
	public CurrencyBO(Long currencyId, Integer precision, String symbol) {
		this.currencyId = currencyId;
		this.precision = precision;
		this.symbol = symbol;
	}

	public Long getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(Long currencyId) {
		this.currencyId = currencyId;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	/**
	 * 获取默认的数值格式化类
	 */
	public DecimalFormat getDefaultDecimalFormat() {
		// The pattern is thousands grouping plus one zero per decimal place, with two places when
		// precision is null; precision 3 gives ",##0.000", so 1234.5 prints as 1,234.500.
		String formatStr = ",##0." + StringUtils.repeat('0', precision == null ? 2 : precision); // ",##0.00";
		DecimalFormat decimalFormat;
		// 非中文环境： 小数分隔符: 逗号 ; 千位分隔符: 点
		String language = ResManager.getLanguage();
		// Only the zh_CN and zh_TW languages keep the JVM default locale's symbols; every other
		// language gets the German ones.
		if ("zh_CN".equals(language) || "zh_TW".equals(language)) {
			decimalFormat = new DecimalFormat(formatStr);
		} else {
			// German symbols swap the separators, so the same value with precision 3 prints as
			// 1.234,500.
			decimalFormat = new DecimalFormat(formatStr, new DecimalFormatSymbols(Locale.GERMANY));
		}
		return decimalFormat;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
