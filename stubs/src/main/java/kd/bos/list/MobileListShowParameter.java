// Stand-in for the platform's MobileListShowParameter: show parameters of a mobile list.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {

    private static final long serialVersionUID = 1L;

    private int f7Style;

    /** The style of the mobile selection list. */
    public int getF7Style() {
        return f7Style;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }
}
