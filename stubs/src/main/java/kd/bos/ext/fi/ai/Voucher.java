// Stand-in for the platform's Voucher: a voucher (gl_voucher) generated from bills by the accounting platform, as handed to write-back plug-ins.
package kd.bos.ext.fi.ai;

public class Voucher {
    private Long id;
    private String voucherNo;

    public Voucher() {
    }

    public Voucher(Long id, String voucherNo) {
        this.id = id;
        this.voucherNo = voucherNo;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getVoucherNo() {
        return voucherNo;
    }

    public void setVoucherNo(String voucherNo) {
        this.voucherNo = voucherNo;
    }
}
