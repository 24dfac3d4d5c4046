/*
 * Strategy that computes the next paging offset from the current offset, a maximum length and the
 * JSON data just read.
 */
package kd.fi.er.business.trip.supplier.didi.systemexternal;

import com.alibaba.fastjson.JSONObject;

public interface IOffsetCaculateAble {

	Object caculateOffset(Object initOffset,int maxLength,JSONObject data);
	
}
