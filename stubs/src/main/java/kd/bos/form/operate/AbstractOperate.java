// Stand-in for the platform's AbstractOperate: the base of operations run from a form.
package kd.bos.form.operate;

public abstract class AbstractOperate {

    public abstract String getOperateKey();
}
