/*
 * Maps the single-letter amount control codes A to E to localized display names. Each name is held
 * in a MultiLangEnumBridge and loaded through loadKDString when asked for, either from a constant
 * or by its code string.
 */
package kd.fi.er.formplugin.mobile.amount.query;

import kd.fi.er.common.enums.MultiLangEnumBridge;

/**
 * @ClassName AmountControlName
 * @Description 移动端额度查看-费用类别额度显示
 */
public enum  AmountControlName {
    // 累计控制
    A(new MultiLangEnumBridge("累计控制", "AmountControlName_0", "fi-er-formplugin")),
    // 按月控制
    B(new MultiLangEnumBridge("按月控制", "AmountControlName_1", "fi-er-formplugin")),
    // 按年控制
    C(new MultiLangEnumBridge("按年控制", "AmountControlName_2", "fi-er-formplugin")),

    // 按月按次控制（1次）
    D(new MultiLangEnumBridge("按月按次控制（1次）", "AmountControlName_3", "fi-er-formplugin")),
    // 按季控制
    E(new MultiLangEnumBridge("按季控制", "AmountControlName_4", "fi-er-formplugin"));


    private MultiLangEnumBridge nameBridge;

    AmountControlName(MultiLangEnumBridge nameBridge) {
        this.nameBridge = nameBridge;
    }

    public String getName() {
        return nameBridge.loadKDString();
    }

    /**
     * Looks up a name by code string. An unknown key such as "X" falls through the switch and
     * yields an empty string, while a null key throws NullPointerException from the String switch.
     */
    public static String getName(String key) {
        String name = "";
        switch (key) {
            case "A":
                name = A.getName();
                break;
            case "B":
                name = B.getName();
                break;
            case "C":
                name = C.getName();
                break;
            case "D":
                name = D.getName();
                break;
            case "E":
                name = E.getName();
                break;
        }
        return name;

    }
}
