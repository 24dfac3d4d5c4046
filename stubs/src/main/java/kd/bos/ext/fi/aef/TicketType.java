// Stand-in for the platform's TicketType: the kinds of tickets the accounting e-archive receives, each with its code.
package kd.bos.ext.fi.aef;

public enum TicketType {
    /** 数电航空运输电子客票行程单 */
    ATR_RECEIVER("atr.receiver"),
    /** 数电铁路电子客票 */
    RAI_RECEIVER("rai.receiver"),
    /** 数电海关专用缴款书 */
    NTREV_GPM_RECEIVER("ntrev.gpm.receiver");

    private final String value;

    TicketType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
