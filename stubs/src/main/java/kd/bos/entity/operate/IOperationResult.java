// Stand-in for the platform's IOperationResult: the result of an operation as its callers read it.
package kd.bos.entity.operate;

public interface IOperationResult {

    boolean isSuccess();
}
