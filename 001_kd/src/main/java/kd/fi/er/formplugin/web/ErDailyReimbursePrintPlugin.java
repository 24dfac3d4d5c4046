package kd.fi.er.formplugin.web;

/**
 * 
 * <br>
 * 
 * <p>
 * Daily Reimburse Bill print Handler
 * </p>
 */
public class ErDailyReimbursePrintPlugin extends AbstractErReimbursePrintPlugin {
	
	/**
	 * This number selects which bill type the shared print logic reads.
	 */
	@Override
	protected String getDataEntityTypeNumber() {
		return "er_dailyreimbursebill";
	}

}
