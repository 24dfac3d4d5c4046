/*
 * Holds one recognized ticket or invoice result: travel details (passenger, stations, train
 * number, seat, ticket date), file locations (download, image, snapshot), money fields and the
 * verification outcome. Each of the thirty fields is reached only through its own setter and
 * getter, with no logic linking them, so a caller must relate amounts or states itself. Most
 * values, including amounts, codes and flags, are kept as String; only billCreateTime and
 * invoiceDate are java.util.Date.
 */
package kd.fi.er.common.model.invoice.xh;

import java.util.Date;

/**
 * 餐票识别返回参数
 */
public class InvoiceData {

    /**
     * 乘客姓名
     */
    private String passengerName;

    /**
     * 开始站点
     */
    private String stationGetOn;

    /**
     * 文件地址
     */
    private String downloadUrl;

    /**
     * 开票时间
     */
    private Date billCreateTime;

    /**
     * 抬头所属分组的真实开票时间
     */
    private String originalTime;

    /**
     * 车次
     */
    private String trainNum;

    /**
     * 发票信息
     */
    private String invoice_info;

    /**
     * 车票日期
     */
    private String trainTime;

    /**
     * 验证等级
     * 0：强校验
     * 1：弱校验
     */
    private String verify_level;

    /**
     * 结束站点
     */
    private String stationGetOff;

    /**
     * 图片地址
     */
    private String imageUrl;

    /**
     * 发票类型 1=v2.0版电子发票
     */
    private String invoiceType;

    /**
     * 像素 一般：320*720 清晰：720*1440
     */
    private String pixel;

    /**
     * 地区
     */
    private String area;

    /**
     * 价税合计金额
     */
    private String amount;

    /**
     * 校验结果
     * "1":正常
     * "2":校验失败
     * "3":文件重复（基于图片的比对，如有图片元数据不同但图片相同的情况，后续再去比对发票信息，校验或上传失败，原因：重复上传）
     * "7":校验风控失败
     * "9":发票DI校验失败
     * "10":发票号码重复
     * "12":原始文件加验签失败
     * "19":开票日期在验旧期外
     * "20":票面必填字段缺失，验证不通过
     * "21":不可报销的发票
     * "22":发票识别后，保存失败
     * "23":鉴伪接口返回非200
     * "24":中报censhi-kp 接口返回非200
     * "25":中报bod-app 接口返回非200
     * "18":重复上传：发票与已有报销单的发票相同
     * "17":重复上传
     */
    private String originalState;

    /**
     * 最终的校验结果
     */
    private String validateMessage;

    /**
     * 开票日期
     */
    private Date invoiceDate;

    /**
     * 序列号
     */
    private String serialNo;

    /**
     * 座位
     */
    private String seat;

    /**
     * 不含税金额
     */
    private String totalAmount;

    /**
     * 用户身份证号
     */
    private String customerIdentityNum;

    /**
     * 旋转角度
     */
    private String rotationAngle;

    /**
     * 封面图
     */
    private String snapshotUrl;

    /**
     * 是否已远端更新，1已更新
     */
    private String isRevise;

    /**
     * 序号
     */
    private String printingSequenceNo;

    /**
     * 所属地区
     */
    private String region;

    /**
     * 合计税额
     */
    private String totalTaxAmount;

    /**
     * fileType
     * 文件类型
     */
    private String fileType;

    /**
     * expenseStatus
     * 差补单号
     */
    private String expenseStatus;

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerName() {
        return passengerName;
    }

    public void setStationGetOn(String stationGetOn) {
        this.stationGetOn = stationGetOn;
    }

    public String getStationGetOn() {
        return stationGetOn;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * Stores the Date reference itself, so later changes to the passed Date object show through
     * getBillCreateTime. originalTime, by contrast, keeps its time as text.
     */
    public void setBillCreateTime(Date billCreateTime) {
        this.billCreateTime = billCreateTime;
    }

    public Date getBillCreateTime() {
        return billCreateTime;
    }

    /**
     * Takes the time as an unparsed String and enforces no format here, so comparing it with
     * billCreateTime requires the caller to parse it first.
     */
    public void setOriginalTime(String originalTime) {
        this.originalTime = originalTime;
    }

    public String getOriginalTime() {
        return originalTime;
    }

    public void setTrainNum(String trainNum) {
        this.trainNum = trainNum;
    }

    public String getTrainNum() {
        return trainNum;
    }

    /**
     * The accessor names keep the field's underscore form, so bean-style mapping by property name
     * resolves to invoice_info rather than a camel-case invoiceInfo.
     */
    public void setInvoice_info(String invoice_info) {
        this.invoice_info = invoice_info;
    }

    public String getInvoice_info() {
        return invoice_info;
    }

    public void setTrainTime(String trainTime) {
        this.trainTime = trainTime;
    }

    public String getTrainTime() {
        return trainTime;
    }

    /**
     * The level is held as a String, so the documented values must be matched as the text "0" or
     * "1", not as numbers. Any other text is stored without complaint.
     */
    public void setVerify_level(String verify_level) {
        this.verify_level = verify_level;
    }

    public String getVerify_level() {
        return verify_level;
    }

    public void setStationGetOff(String stationGetOff) {
        this.stationGetOff = stationGetOff;
    }

    public String getStationGetOff() {
        return stationGetOff;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public String getPixel() {
        return pixel;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea() {
        return area;
    }

    /**
     * The tax-inclusive total arrives as text. Converting it, for example new
     * BigDecimal("106.00"), and handling null or blank input are left to the caller.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * The result codes are Strings and are not contiguous: "17" and "18" sit between "12" and
     * "19". Match them with equals on the exact text rather than by numeric range. The setter
     * accepts any value.
     */
    public void setOriginalState(String originalState) {
        this.originalState = originalState;
    }

    public String getOriginalState() {
        return originalState;
    }

    /**
     * The final verdict text is held apart from originalState, and setting one never updates the
     * other.
     */
    public void setValidateMessage(String validateMessage) {
        this.validateMessage = validateMessage;
    }

    public String getValidateMessage() {
        return validateMessage;
    }

    /**
     * Like billCreateTime, this keeps the caller's Date instance rather than a copy.
     */
    public void setInvoiceDate(Date invoiceDate) {
        this.invoiceDate = invoiceDate;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getSeat() {
        return seat;
    }

    /**
     * Holds the pre-tax amount as text. Together with amount (the tax-inclusive total) and
     * totalTaxAmount, a consistent record satisfies amount = totalAmount + totalTaxAmount, for
     * example 100.00 + 6.00 = 106.00, but nothing here checks it.
     */
    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setCustomerIdentityNum(String customerIdentityNum) {
        this.customerIdentityNum = customerIdentityNum;
    }

    public String getCustomerIdentityNum() {
        return customerIdentityNum;
    }

    /**
     * The angle is a String, so callers that rotate an image must parse it and handle null when
     * recognition supplied none.
     */
    public void setRotationAngle(String rotationAngle) {
        this.rotationAngle = rotationAngle;
    }

    public String getRotationAngle() {
        return rotationAngle;
    }

    public void setSnapshotUrl(String snapshotUrl) {
        this.snapshotUrl = snapshotUrl;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    /**
     * The setter accepts any text, so readers must compare with "1" exactly; null or any other
     * value means not updated.
     */
    public void setIsRevise(String isRevise) {
        this.isRevise = isRevise;
    }

    public String getIsRevise() {
        return isRevise;
    }

    public void setPrintingSequenceNo(String printingSequenceNo) {
        this.printingSequenceNo = printingSequenceNo;
    }

    public String getPrintingSequenceNo() {
        return printingSequenceNo;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }

    /**
     * Stores the tax total as text, separate from amount and totalAmount, so the three can
     * disagree if the source sends mismatched values.
     */
    public void setTotalTaxAmount(String totalTaxAmount) {
        this.totalTaxAmount = totalTaxAmount;
    }

    public String getTotalTaxAmount() {
        return totalTaxAmount;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }

    public void setExpenseStatus(String expenseStatus) {
        this.expenseStatus = expenseStatus;
    }

    public String getExpenseStatus() {
        return expenseStatus;
    }
}
