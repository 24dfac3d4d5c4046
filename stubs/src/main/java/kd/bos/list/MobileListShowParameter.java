// Stand-in for the platform's MobileListShowParameter: show parameters of a mobile list.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {

    private static final long serialVersionUID = 1L;
}
