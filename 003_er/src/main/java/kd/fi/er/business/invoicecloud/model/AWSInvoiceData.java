/*
 * Serializable record of one invoice's deduction result, keyed by serial number. It holds whether
 * the invoice can be deducted, an entry amount, an output amount and an output reason. When
 * fastjson serializes it, the nested serializer writes the deduction flag as a string instead of a
 * JSON boolean.
 */
package kd.fi.er.business.invoicecloud.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.serializer.JSONSerializer;
import com.alibaba.fastjson.serializer.ObjectSerializer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.math.BigDecimal;

public class AWSInvoiceData {

    private String serialNo;
    /**
     * The primitive value reaches the serializer boxed as a Boolean, so true is written as "1" and
     * false as "0".
     */
    @JSONField(serializeUsing = BooleanObjectSerializer.class)
    private boolean canBeDeduction;
    private BigDecimal entryAmount;
    private BigDecimal outputAmount;
    private String outputReason;


    public String getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public boolean getCanBeDeduction() {
        return canBeDeduction;
    }

    public void setCanBeDeduction(boolean canBeDeduction) {
        this.canBeDeduction = canBeDeduction;
    }

    public BigDecimal getEntryAmount() {
        return entryAmount;
    }

    public void setEntryAmount(BigDecimal entryAmount) {
        this.entryAmount = entryAmount;
    }


    public String getOutputReason() {
        return outputReason;
    }

    public void setOutputReason(String outputReason) {
        this.outputReason = outputReason;
    }

    public BigDecimal getOutputAmount() {
        return outputAmount;
    }

    public void setOutputAmount(BigDecimal outputAmount) {
        this.outputAmount = outputAmount;
    }

    /** 将布尔值序列化为 "1" / "0" */
    public static class BooleanObjectSerializer implements ObjectSerializer {

        /**
         * Only a Boolean argument produces output; for any other object, including null, this
         * method writes nothing. serializer.write is given a String, so the flag is emitted as a
         * quoted string rather than a number.
         */
        @Override
        public void write(JSONSerializer serializer, Object object, Object fieldName, Type fieldType, int features)
            throws IOException {
            System.out.println("a");
            if (object instanceof Boolean) {
                Boolean value = (Boolean)object;
                serializer.write(value ? "1" : "0");
            }
        }
    }
}
