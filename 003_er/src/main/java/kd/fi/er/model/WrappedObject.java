/*
 * Holds one mutable value that a lambda and the method around it both read and replace.
 */
package kd.fi.er.model;

/**
 * 包装一个值，供 lambda 中修改（lambda 不能给局部变量重新赋值）
 */
public class WrappedObject<T> {

    private T value;

    public WrappedObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
