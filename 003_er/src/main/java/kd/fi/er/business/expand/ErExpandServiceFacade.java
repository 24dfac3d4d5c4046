/*
 * Runs optional extension classes through reflection, finding each class by a key looked up in
 * ErStdConfig. Every entry point reads a class name from configuration, loads the class, builds a
 * fresh instance and calls a public method found by name and parameter types. When the configured
 * value is blank, invokeInitNewDataMap does nothing and the other two entry points return FAILD.
 * The class is a singleton reached through get() and keeps no state beyond its static constants
 * and logger. Reflection failures are logged rather than rethrown, and so are exceptions thrown
 * inside the extension method.
 */
package kd.fi.er.business.expand;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.ErStdConfig;

import org.apache.commons.lang3.StringUtils;

/**
 * externe Vertriebsservicefassade
 *
 */
public class ErExpandServiceFacade {

	private static Log logger = LogFactory.getLog(ErExpandServiceFacade.class);

	/**
	 * The single instance is created eagerly. The private constructor makes get() the only way to
	 * obtain it.
	 */
	private final static ErExpandServiceFacade facade = new ErExpandServiceFacade();
	/**
	 * aktueller Berechnungsdienst fuer den zu zahlenden Betrag
	 */
	public static final String SERVICE_PAYAMOUNT_CALC = "ext.service.er.payamountCalc";

	/**
	 * These are key and method-name pairs for invokeExtService. The SERVICE_ value is the key read
	 * from ErStdConfig, and the METHOD_ value is the public method looked up on the class that key
	 * names.
	 */
	public static final String METHOD_PAYAMOUNT_CALC = "payamountCalc";
	/**
	 * Steuerungsschnittstelle fuer aktuelle Ausgabebetrage
	 */
	public static final String SERVICE_AMOUNT_CONTROL = "ext.service.er.amountControl";

	public static final String METHOD_AMOUNT_CONTROL = "amountControl";

	/**
	 * Aendert die Steuerungsschnittstelle des tatsaechlichen Rueckzahlungsbetrags
	 */
	public static final String SERVICE_CHANGE_RECIVEAMOUNT = "ext.service.er.changeReciveAmount";

	public static final String METHOD_CHANGE_RECIVEAMOUNT = "changeReciveAmount";
	/**
	 * Reiseplan der Steuerungsschnittstelle aktivieren (fuer Geschaeftsreise)
	 */
	public static final String SERVICE_ENABLE_TRIPSTRANDCTRL = "ext.service.er.enableTripStandCtrl";

	public static final String METHOD_ENABLE_TRIPSTRANDCTRL = "enableTripStandCtrl";

	/**
	 * Der Kontoabfallfilter für das Antragsfenster der Geschaeftsreise wird ueber
	 * die Steuerungsschnittstelle geaendert
	 */
	public static final String SERVICE_RECEIVE_BANKINFOF7 = "ext.service.er.receiveBankInfoF7";

	public static final String METHOD_RECEIVE_BANKINFOF7 = "receiveBankInfoF7";

	public static final String SERVICE_RECEIVE_SWITCHAPPLIERMOB = "ext.service.er.switchApplierMob";

	public static final String METHOD_RECEIVE_SWITCHAPPLIERMOB = "switchApplierMob";

	public static final String SERVICE_RECEIVE_ACCOUNTSELECTMOB = "ext.service.er.accountSelectMob";

	public static final String METHOD_RECEIVE_ACCOUNTSELECTMOB = "accountSelectMob";

	public static final String SERVICE_RECEIVE_ACCOUNTINFOROWCLICK = "ext.service.er.accountInfoRowClick";

	public static final String METHOD_RECEIVE_ACCOUNTINFOROWCLICK = "accountInfoRowClick";
	/**
	 * Ausgefuelltes Bankkontoinformations- Controller-Plugin
	 */
	public static final String SERVICE_RECEIVE_FILLBANKINFO_PC = "ext.service.er.fillbankInfoPC";

	public static final String METHOD_RECEIVE_FILLBANKINFO_PC = "fillbankInfoPC";

	public static final String SERVICE_RECEIVE_FILLBANKINFO_MB = "ext.service.er.fillbankInfoMB";

	public static final String METHOD_RECEIVE_FILLBANKINFO_MB = "fillbankInfoMB";

	/**
	 * The called method's name is appended to this prefix to form the ErStdConfig key. For
	 * example, a method named check gives the key IErTripStdService.check.
	 */
	private static final String EXT_SUBFIX = "IErTripStdService.";

	/**
	 * This sentinel is returned when no class is configured or any reflective step fails. It is a
	 * String, so callers that expect another return type must check for it before casting.
	 */
	public static final String FAILD = "-1";

	private ErExpandServiceFacade() {

	}

	public static ErExpandServiceFacade get() {
		return facade;
	}

	/**
	 * Centralisierte Ausfuehrung der Schnittstellenkonfiguration
	 *
	 * @param serviceName
	 *            Schnittstellenname （schnittstellenkonstante）
	 * @param methodName
	 *            Methodenname
	 * @param params
	 *            Der Umzug muss die Parameterwerte der Schnittstelle durchlaufen,
	 *            kann null sein
	 * @param paramterTypes
	 *            Die Parametertypen der Schnittstelle koennen nicht null sein
	 * @return Rueckgabeergebnis
	 */
	public Object invokeExtService(String serviceName, String methodName, Object[] params, Class<?>[] paramterTypes) {
		// A missing or blank configuration value skips reflection entirely and returns FAILD.
		String extClazz = ErStdConfig.get(serviceName);
		if(StringUtils.isNotBlank(extClazz)) {
			try {
				// getMethod finds only a public method whose declared parameter types match
				// paramterTypes exactly. newInstance needs a public no-argument constructor and
				// builds a new object on every call, so the extension carries no state from one
				// call to the next.
				Class<?> clazz = Class.forName(extClazz);
				Method invokeService = clazz.getMethod(methodName, paramterTypes);
				Object result = invokeService.invoke(clazz.newInstance(), params);
				return result;
			} catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException | SecurityException
					| InstantiationException e) {
				// Exceptions thrown by the extension method itself arrive here too, wrapped in
				// InvocationTargetException. The log line names the method that was requested.
				logger.error(String.format("extService 【%s】 error:",methodName), e);
				return FAILD;
			}
		}
		return FAILD;
	}

	/**
	 * erweiterter Dienst fuer das Initialisieren von Datenschnittstellen
	 */
	public void invokeInitNewDataMap(IFormView view, Map<String, Object> billMap) {
		// The key here is fixed at ext.service.er. The configured class must offer a public
		// initNewDataMap(IFormView, Map), and its return value is ignored, so any effect has to
		// come from changing billMap or the view in place.
		String extClazz = ErStdConfig.get("ext.service.er");
		if(StringUtils.isNotBlank(extClazz)) {
			try {
				Class<?> clazz = Class.forName(extClazz);
				Method invokeService = clazz.getMethod("initNewDataMap", IFormView.class, Map.class);
				invokeService.invoke(clazz.newInstance(), view, billMap);
			} catch (ClassNotFoundException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException | NoSuchMethodException | SecurityException
					| InstantiationException e) {
				// Failures are only logged: the caller gets no signal, and billMap keeps whatever
				// had been put into it before the error.
				logger.error("extService error:", e);
			}
		}
	}

	/**
	 * Plattformstandard Erweiterungsansatz entspricht der Serviceschnittstelle
	 * 'IErTripStdService'
	 * 
	 * @param method
	 *            Ausfuehrungsmethode
	 * @param args
	 *            Der Parameter der Ausfuehrungsmethode
	 * @param constructorParams
	 *            Kann null sein
	 */
	public Object invokeTripStdService(Method method, Object[] args, Object... constructorParams) {
		// The lookup key is EXT_SUBFIX followed by the name of the Method passed in. A blank value
		// for that key returns FAILD without loading anything.
		String extServiceName = ErStdConfig.get(EXT_SUBFIX.concat(method.getName()));
		if (StringUtils.isNotBlank(extServiceName)) {
			try {
				Class<?> extCls = Class.forName(extServiceName);
				// The extension class needs a public constructor taking (DynamicObject, Map).
				// constructorParams becomes that constructor's argument list, so it must hold
				// those two values in that order; otherwise newInstance throws
				// IllegalArgumentException and FAILD is returned.
				Constructor<?> constructor = extCls.getConstructor(DynamicObject.class, Map.class);
				Object extInstance = constructor.newInstance(constructorParams);
				// The extension class need not implement IErTripStdService. Any public method with
				// the same name and parameter types as the given Method is used, and it is invoked
				// with args on the newly built instance.
				Method extMethod = extCls.getMethod(method.getName(), method.getParameterTypes());
				return extMethod.invoke(extInstance, args);
			} catch (ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException
					| IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
				logger.error("extService error:", e);
				return FAILD;
			}
		}
		return FAILD;
	}

}
