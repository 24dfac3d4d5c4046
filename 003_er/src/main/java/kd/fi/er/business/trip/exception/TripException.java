package kd.fi.er.business.trip.exception;

import kd.bos.exception.KDException;

/**
 * 商旅集成异常：同步、转换或保存商旅数据失败时抛出。
 * Unchecked, so the inbound and outbound templates can rethrow it from their catch blocks
 * without declaring it.
 */
public class TripException extends KDException {

    private static final long serialVersionUID = 6431792245376018541L;

    /**
     * Only a message is carried; any cause has to be written into the text.
     */
    public TripException(String message) {
        super(message);
    }
}
