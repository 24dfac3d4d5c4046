/*
 * Pairs each single-letter form key with a multilingual description of one reason for transferring
 * out input tax. Each constant is built from its key and a MultiLangEnumBridge made by a private
 * factory. getReason is the only lookup path. It scans the constants for a matching key and
 * returns that constant's description text.
 */
package kd.fi.er.common.model.invoice.bo;

import kd.bos.dataentity.utils.StringUtils;
import kd.fi.er.common.enums.MultiLangEnumBridge;

public enum ReasonForTransferOut {
    //免税项目用
    a("a", createReason0()),
    // 集体福利、个人消费
    b("b", createReason1()),
    // 非正常损失
    c("c", createReason2()),
    // 简易计税方法征税项目用
    d("d", createReason3()),
    // 免抵退税办法不得抵扣的进项税额
    e("e", createReason4()),
    // 纳税检查调减进项税额
    f("f", createReason5()),
    // 红字专用发票信息表注明的进项税额
    g("g", createReason6()),
    // 上期留抵税额抵减欠税
    h("h", createReason7()),
    // 上期留抵税额退税
    i("i", createReason8()),
    // 其他应作进项税额转出的情形
    j("j", createReason9());

    /**
     * Both values are fixed when the constant is created, and no setter exists. In every constant
     * the key string equals the constant's own name.
     */
    ReasonForTransferOut(String formKey, MultiLangEnumBridge reason) {
        this.formKey = formKey;
        this.reason = reason;
    }

    private String formKey;
    private MultiLangEnumBridge reason;

    public String getFormKey() {
        return formKey;
    }

    /**
     * Returns "" for a null or blank key and also for a key that matches no constant. Otherwise it
     * returns whatever getDescription gives for the first constant whose key is equal. The keys
     * are distinct, so at most one constant can match. For example, "c" yields c's description,
     * while "z" and "  " both yield "". values() builds a new array on every call.
     */
    public static String getReason(String formKey) {
        if (StringUtils.isBlank(formKey)) {
            return "";
        }
        ReasonForTransferOut[] values = ReasonForTransferOut.values();
        for (int i = 0; i < values.length; i++) {
            if (StringUtils.equals(values[i].getFormKey(), formKey)) {
                return values[i].reason.getDescription();
            }
        }
        return "";
    }

    /**
     * Each factory passes a default text, a resource key and the project name. The number in the
     * resource key is one less than the constant's position, so a uses _0 and j uses _9.
     */
    private static MultiLangEnumBridge createReason0() {
        return new MultiLangEnumBridge("免税项目用", "ReasonForTransferOut_0", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason1() {
        return new MultiLangEnumBridge("集体福利、个人消费", "ReasonForTransferOut_1", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason2() {
        return new MultiLangEnumBridge("非正常损失", "ReasonForTransferOut_2", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason3() {
        return new MultiLangEnumBridge("简易计税方法征税项目用", "ReasonForTransferOut_3", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason4() {
        return new MultiLangEnumBridge("免抵退税办法不得抵扣的进项税额", "ReasonForTransferOut_4", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason5() {
        return new MultiLangEnumBridge("纳税检查调减进项税额", "ReasonForTransferOut_5", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason6() {
        return new MultiLangEnumBridge("红字专用发票信息表注明的进项税额", "ReasonForTransferOut_6", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason7() {
        return new MultiLangEnumBridge("上期留抵税额抵减欠税", "ReasonForTransferOut_7", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason8() {
        return new MultiLangEnumBridge("上期留抵税额退税", "ReasonForTransferOut_8", "fi-er-common");
    }

    private static MultiLangEnumBridge createReason9() {
        return new MultiLangEnumBridge("其他应作进项税额转出的情形", "ReasonForTransferOut_9", "fi-er-common");
    }
}
