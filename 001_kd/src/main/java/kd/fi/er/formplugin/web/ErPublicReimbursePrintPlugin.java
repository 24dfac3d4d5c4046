package kd.fi.er.formplugin.web;

/**
 * 
 * <br>
 * 
 * <p>
 * Public Reimburse Bill print Handler
 * </p>
 */
public class ErPublicReimbursePrintPlugin extends AbstractErReimbursePrintPlugin {
	
	/**
	 * This number selects the public reimburse bill type for the shared print logic.
	 */
	@Override
	protected String getDataEntityTypeNumber() {
		return "er_publicreimbursebill";
	}
	
	

}
