/*
 * A serializable holder of the values for pulling target bills from source bills: the target and
 * source entity identifiers, the list's selected-row collection, a close-callback string and the
 * set of selected source bill ids. Setters keep each value exactly as given and getters hand it
 * back unchanged, with no checks or defaults. Callers fill it before it is needed and read it back
 * later.
 */
package kd.fi.er.formplugin.pool.botp.model;

import java.io.Serializable;
import java.util.Set;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BotpDrawParam implements Serializable {

	/**
	 * Public constant key string, readable without an instance, so code on both sides can refer to
	 * the same key.
	 */
	public static final String CUSTOMKEY = "botpDrawParam";

	//要拉取的目标单据标识
	private String targetEntityNumber;

	private String sourceEntityNumber;
	/**
	 * Rows selected in the source list, held as the platform's collection type.
	 */
	private ListSelectedRowCollection selectedRowsColl;
	//回传closecallback数据
	private String closeCallBackInfo;
	//源单选择的单据Id
	private Set<Long> srcSelectedRecordId;

	public String getTargetEntityNumber() {
		return targetEntityNumber;
	}

	public void setTargetEntityNumber(String targetEntityNumber) {
		this.targetEntityNumber = targetEntityNumber;
	}

	public String getSourceEntityNumber() {
		return sourceEntityNumber;
	}

	public void setSourceEntityNumber(String sourceEntityNumber) {
		this.sourceEntityNumber = sourceEntityNumber;
	}

	public ListSelectedRowCollection getSelectedRowsColl() {
		return selectedRowsColl;
	}

	public void setSelectedRowsColl(ListSelectedRowCollection selectedRowsColl) {
		this.selectedRowsColl = selectedRowsColl;
	}

	public String getCloseCallBackInfo() {
		return closeCallBackInfo;
	}

	public void setCloseCallBackInfo(String closeCallBackInfo) {
		this.closeCallBackInfo = closeCallBackInfo;
	}

	/**
	 * Returns the field's own Set reference, so callers that add or remove ids change this
	 * object's state too.
	 */
	public Set<Long> getSrcSelectedRecordId() {
		return srcSelectedRecordId;
	}

	public void setSrcSelectedRecordId(Set<Long> srcSelectedRecordId) {
		this.srcSelectedRecordId = srcSelectedRecordId;
	}

}
