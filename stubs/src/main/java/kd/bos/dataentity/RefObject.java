// Stand-in for the platform's RefObject: a holder of one value, passed to be filled by the callee.
package kd.bos.dataentity;

public class RefObject<T> {

    private T value;

    public RefObject() {
    }

    public RefObject(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
