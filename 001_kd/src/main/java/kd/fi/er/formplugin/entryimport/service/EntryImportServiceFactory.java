/*
 * Maps an entry entity key to newly created import handlers: a model data handler from one method
 * and an Excel data handler from the other. Both methods test the same five keys in the same
 * order, so each supported entry gets a matching pair. A key added to one method needs the same
 * key in the other, or the pair no longer lines up. StringUtils.equals accepts null, so a null or
 * unknown key returns null instead of throwing, and callers must check for it.
 */
package kd.fi.er.formplugin.entryimport.service;

import kd.fi.er.formplugin.entryimport.datahandle.AbstractEntryModelDataHandler;
import kd.fi.er.formplugin.entryimport.datahandle.AccountEntryImportDataHandler;
import kd.fi.er.formplugin.entryimport.datahandle.AssetEntryImportDataHandler;
import kd.fi.er.formplugin.entryimport.datahandle.ExpenseEntryImportDataHandler;
import kd.fi.er.formplugin.entryimport.datahandle.ShareEntryImportDataHandler;
import kd.fi.er.formplugin.entryimport.datahandle.TripGridEntryImportDataHandler;
import kd.fi.er.formplugin.entryimport.excelhandle.AbstractEntryExcelDataHandler;
import kd.fi.er.formplugin.entryimport.excelhandle.AccountEntryExcelDataHandler;
import kd.fi.er.formplugin.entryimport.excelhandle.AssetEntryExcelDataHandler;
import kd.fi.er.formplugin.entryimport.excelhandle.ExpenseEntryExcelDataHandler;
import kd.fi.er.formplugin.entryimport.excelhandle.ShareEntryExcelDataHandler;
import kd.fi.er.formplugin.entryimport.excelhandle.TripGridEntryExcelDataHandler;

import org.apache.commons.lang3.StringUtils;

public class EntryImportServiceFactory {
	private static final String ENTRY_EXP = "expenseentryentity";
	private static final String ENTRY_ACC = "accountentry";

	/**
	 * For example, "expenseentryentity_rule" gives the share handler and "entryentity" gives the
	 * trip grid handler.
	 */
	public static AbstractEntryModelDataHandler getModelDataHandlerService(String entryId) {
		if (StringUtils.equals(entryId, ENTRY_EXP)) {
			return new ExpenseEntryImportDataHandler();
		}
		if (StringUtils.equals(entryId, ENTRY_ACC)) {
			return new AccountEntryImportDataHandler();
		}
		if (StringUtils.equals(entryId, "expenseentryentity_rule")) {
			return new ShareEntryImportDataHandler();
		}
		if (StringUtils.equals(entryId, "entryentity")) {
			return new TripGridEntryImportDataHandler();
		}
		if (StringUtils.equals(entryId, "assetentry")) {
			return new AssetEntryImportDataHandler();
		}
		// Reached for null, empty or unrecognised keys.
		return null;
	}

	/**
	 * Uses the same keys as getModelDataHandlerService and returns the Excel-side handler for
	 * each, as a new instance on every call.
	 */
	public static AbstractEntryExcelDataHandler getExcelDataHandlerService(String entryId) {
		if (StringUtils.equals(entryId, ENTRY_EXP)) {
			return new ExpenseEntryExcelDataHandler();
		}
		if (StringUtils.equals(entryId, ENTRY_ACC)) {
			return new AccountEntryExcelDataHandler();
		}
		if (StringUtils.equals(entryId, "expenseentryentity_rule")) {
			return new ShareEntryExcelDataHandler();
		}
		if (StringUtils.equals(entryId, "entryentity")) {
			return new TripGridEntryExcelDataHandler();
		}
		if (StringUtils.equals(entryId, "assetentry")) {
			return new AssetEntryExcelDataHandler();
		}
		// Returns null for null, empty or unrecognised keys, the same as the model handler method.
		return null;
	}
}
