/*
 * KDException subclass whose only constructor forwards a message to its parent.
 */
package kd.fi.er.business.trip.supplier.exception;

import kd.bos.exception.KDException;

public class NoDataToSync extends KDException {

	public NoDataToSync(String message ){
		super(message);
	}
}
