/*
 * Base for actions whose URL needs a token; call setToken before execute.
 */
package kd.fi.er.business.invoicecloud.kingdee.action;

public abstract class AbstractAction implements Action {
	protected String token;

	public void setToken(String token) {
		this.token = token;
	}

}
