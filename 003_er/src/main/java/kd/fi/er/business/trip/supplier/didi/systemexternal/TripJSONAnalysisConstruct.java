/*
 * Holds the settings for reading paged JSON: property names for the data block, its records and
 * the offset field, plus a current offset, a page length and an offset calculator. The offset is
 * mutable through setInitOffset, so a caller can store each newly computed offset before the next
 * read. getOffsetCaculate falls back lazily to DefaultOffsetCaculation, which advances a numeric
 * offset by maxLength.
 */
package kd.fi.er.business.trip.supplier.didi.systemexternal;

import com.alibaba.fastjson.JSONObject;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class TripJSONAnalysisConstruct {
	
	private static final Log logger = LogFactory.getLog(TripJSONAnalysisConstruct.class);

	private String dataProName;
	private String recordsProName;
	private Object initOffset;
	private int maxLength;
	private IOffsetCaculateAble offsetCaculate;
	private String offsetProName;
	
	/**
	 * The int initOffset is boxed to an Integer here, so the default calculator takes its Integer
	 * branch until setInitOffset stores another type.
	 */
	public TripJSONAnalysisConstruct(String dataProName,String recordsProName,String offsetProName,int initOffset,int maxLength,IOffsetCaculateAble offsetCaculate){
		this.dataProName = dataProName;
		this.recordsProName = recordsProName;
		this.offsetProName = offsetProName;
		this.initOffset = initOffset;
		this.maxLength = maxLength;
		this.offsetCaculate = offsetCaculate;
	}
	
	public String getOffsetProName() {
		return offsetProName;
	}

	public String getDataProName() {
		return dataProName;
	}

	public String getRecordsProName() {
		return recordsProName;
	}

	public Object getInitOffset() {
		return initOffset;
	}
	
	public void setInitOffset(Object initOffset) {
		this.initOffset = initOffset;
	}

	public int getMaxLength() {
		return maxLength;
	}

	public IOffsetCaculateAble getOffsetCaculate() {
		// The default is created once and cached in the field, so passing null to the constructor
		// still yields a calculator.
		if(offsetCaculate == null){
			offsetCaculate = new DefaultOffsetCaculation();
		}
		return offsetCaculate;
	}

	public static class DefaultOffsetCaculation implements IOffsetCaculateAble{

		@Override
		public Object caculateOffset(Object initOffset, int maxLength, JSONObject data) {
			// For example, Integer 0 with maxLength 100 gives 100, a Long stays a Long, and the
			// String "20" becomes Long 120. Any other type, including null, is returned unchanged,
			// and the data argument is never read.
			if(initOffset instanceof Integer){
				initOffset = ((Integer) initOffset) + maxLength;
			}else if(initOffset instanceof Long){
				initOffset = ((Long) initOffset) + maxLength;
			}else if(initOffset instanceof String){
				try{
					initOffset = Long.parseLong(String.valueOf(initOffset)) + maxLength;
				}catch(NumberFormatException e){
					// 转型错误，返回值将以0的形式返回
					logger.info("kd.fi.er.business.trip.supplier.didi.systemexternal.TripJSONAnalysisConstruct.DefaultOffsetCaculation,转型错误，返回值将以0的形式返回");
				    // A non-numeric string resets the offset to Integer 0 instead of propagating
				    // the exception.
				    initOffset = 0;
				}
			}
			return initOffset;
		}
		
	}
}
