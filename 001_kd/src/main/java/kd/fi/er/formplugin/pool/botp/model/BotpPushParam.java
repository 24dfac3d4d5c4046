/*
 * A plain holder for one push from source bills to a target bill: the entity identifiers, the
 * selected rows, a close-callback string, a success flag, the push arguments and the push
 * conversion result. Unlike the draw parameter it is not Serializable. Nothing here links the
 * fields: selectedRows and selectedRowsColl are stored separately and never kept in step, and
 * isSuccess is not derived from pushConvertResult. Callers set whatever the current step needs.
 */
package kd.fi.er.formplugin.pool.botp.model;

import java.util.List;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

public class BotpPushParam {

	public static final String CUSTOMKEY = "botpPushParam";

	//目标单据标识
	private String targetEntityNumber;

	/**
	 * Identifier of the source entity, stored as given with no checks.
	 */
	private String sourceEntityNumber;
	/**
	 * Selected rows as a plain list, kept apart from selectedRowsColl.
	 */
	private List<ListSelectedRow> selectedRows;
	private ListSelectedRowCollection selectedRowsColl;
	/**
	 * Opaque string stored for the close callback and returned unchanged.
	 */
	private String closeCallBackInfo;
	//是否成功标识
	private boolean isSuccess;
	//下推执行结果
	private ConvertOperationResult pushConvertResult;
	/**
	 * Arguments that went into the push, kept together with its result.
	 */
	private PushArgs pushArgs;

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

	public String getCloseCallBackInfo() {
		return closeCallBackInfo;
	}

	public void setCloseCallBackInfo(String closeCallBackInfo) {
		this.closeCallBackInfo = closeCallBackInfo;
	}

	/**
	 * As a primitive boolean, this is false until setSuccess(true) is called.
	 */
	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean success) {
		isSuccess = success;
	}

	/**
	 * Returns the list reference itself, not a copy.
	 */
	public List<ListSelectedRow> getSelectedRows() {
		return selectedRows;
	}

	public void setSelectedRows(List<ListSelectedRow> selectedRows) {
		this.selectedRows = selectedRows;
	}

	public ConvertOperationResult getPushConvertResult() {
		return pushConvertResult;
	}

	public void setPushConvertResult(ConvertOperationResult pushConvertResult) {
		this.pushConvertResult = pushConvertResult;
	}

	public PushArgs getPushArgs() {
		return pushArgs;
	}

	public void setPushArgs(PushArgs pushArgs) {
		this.pushArgs = pushArgs;
	}

	public ListSelectedRowCollection getSelectedRowsColl() {
		return selectedRowsColl;
	}

	public void setSelectedRowsColl(ListSelectedRowCollection selectedRowsColl) {
		this.selectedRowsColl = selectedRowsColl;
	}

}
