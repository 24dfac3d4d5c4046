// Stand-in for the platform's IOperateInfo: a message of an operation about one bill.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    String getMessage();

    Object getPkValue();
}
