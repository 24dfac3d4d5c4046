// Stand-in for the platform's AfterF7SelectListener: hears that rows were picked in a base-data (F7) selection list.
package kd.bos.form.field.events;

public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent evt);
}
