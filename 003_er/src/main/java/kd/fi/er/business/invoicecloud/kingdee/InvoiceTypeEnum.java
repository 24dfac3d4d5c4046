/*
 * Lists invoice type codes, held as strings from "0" to "29", each paired with a multi-language
 * label, and finds the constant for a given code. Each constant's private getkey_ method builds a
 * MultiLangEnumBridge from a text, a resource id and the "fi-er-business" project. getKey asks
 * that bridge for the text on every call, and getByValue scans the constants for an exact code
 * match. Codes "6" and "22" have no constant.
 */
package kd.fi.er.business.invoicecloud.kingdee;

import java.util.Optional;
import java.util.stream.Stream;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.common.enums.MultiLangEnumBridge;

public enum InvoiceTypeEnum{

    /**
     * Code "0" stands for an empty type; it is an ordinary constant and not a Java null, so
     * getByValue("0") returns it.
     */
    NULL(getkey_0(),"0"),

    key_1(getkey_1(),"1"),



    key_2(getkey_2(),"2"),



    key_3(getkey_3(),"3"),



    key_4(getkey_4(),"4"),



    key_5(getkey_5(),"5"),



    /**
     * Codes jump from "5" to "7" here, so getByValue("6") finds nothing and returns null.
     */
    key_7(getkey_7(),"7"),



    /**
     * Code "8", the taxi ticket type, is the same string InvoiceHelper.merge compares invoice
     * types against.
     */
    key_8(getkey_8(),"8"),



    key_9(getkey_9(),"9"),



    key_10(getkey_10(),"10"),



    key_11(getkey_11(),"11"),



    key_12(getkey_12(),"12"),



    key_13(getkey_13(),"13"),



    key_14(getkey_14(),"14"),



    key_15(getkey_15(),"15"),



    key_16(getkey_16(),"16"),



    key_17(getkey_17(),"17"),



    key_18(getkey_18(),"18"),



    key_19(getkey_19(),"19"),



    key_20(getkey_20(),"20"),



    key_21(getkey_21(),"21"),



    /**
     * Codes jump from "21" to "23", so "22" has no constant of its own.
     */
    key_23(getkey_23(),"23"),



    key_24(getkey_24(),"24"),



    key_25(getkey_25(),"25"),



    key_26(getkey_26(),"26"),



    key_27(getkey_27(),"27"),



    key_28(getkey_28(),"28"),



    /**
     * A new type needs a constant here and its own getkey_ method. Its code must not repeat an
     * existing one, because getByValue returns only the first match.
     */
    key_29(getkey_29(),"29");

    /**
     * Holds the label source rather than a fixed string, so the text is produced by loadKDString
     * each time getKey runs.
     */
    private MultiLangEnumBridge key;
    /**
     * The code that getByValue compares; it is compared as a string, so "08" does not match "8".
     */
    private String value;

    /**
     * getkey_0 through getkey_25 load the default text through ResManager and pass the same
     * resource id to the bridge, always under the "fi-er-business" project.
     */
    private static MultiLangEnumBridge getkey_0(){
        return  new MultiLangEnumBridge(ResManager.loadKDString("空", "InvoiceTypeEnum_0", "fi-er-business", new Object[0]),"InvoiceTypeEnum_0","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_1(){
        return new MultiLangEnumBridge( ResManager.loadKDString("普通电子发票","InvoiceTypeEnum_1","fi-er-business",new Object[0]),"InvoiceTypeEnum_1","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_2(){
        return new MultiLangEnumBridge( ResManager.loadKDString("电子发票专票","InvoiceTypeEnum_2","fi-er-business",new Object[0]),"InvoiceTypeEnum_2","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_3(){
        return new MultiLangEnumBridge( ResManager.loadKDString("普通纸质发票","InvoiceTypeEnum_3","fi-er-business",new Object[0]),"InvoiceTypeEnum_3","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_4(){
        return new MultiLangEnumBridge(ResManager.loadKDString("专用纸质发票","InvoiceTypeEnum_4","fi-er-business",new Object[0]),"InvoiceTypeEnum_4","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_5(){
        return new MultiLangEnumBridge(ResManager.loadKDString("普通纸质卷票","InvoiceTypeEnum_5","fi-er-business",new Object[0]),"InvoiceTypeEnum_5","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_7(){
        return new MultiLangEnumBridge(ResManager.loadKDString("通用机打","InvoiceTypeEnum_7","fi-er-business",new Object[0]),"InvoiceTypeEnum_7","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_8(){
        return new MultiLangEnumBridge(ResManager.loadKDString("的士票","InvoiceTypeEnum_8","fi-er-business",new Object[0]),"InvoiceTypeEnum_8","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_9(){
        return new MultiLangEnumBridge(ResManager.loadKDString("火车票","InvoiceTypeEnum_9","fi-er-business",new Object[0]),"InvoiceTypeEnum_9","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_10(){
        return new MultiLangEnumBridge(ResManager.loadKDString("飞机票","InvoiceTypeEnum_10","fi-er-business",new Object[0]),"InvoiceTypeEnum_10","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_11(){
        return new MultiLangEnumBridge(ResManager.loadKDString("其他 ","InvoiceTypeEnum_22","fi-er-business",new Object[0]),"InvoiceTypeEnum_22","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_12(){
        return new MultiLangEnumBridge(ResManager.loadKDString("机动车","InvoiceTypeEnum_12","fi-er-business",new Object[0]),"InvoiceTypeEnum_12","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_13(){
        return new MultiLangEnumBridge(ResManager.loadKDString("二手车","InvoiceTypeEnum_13","fi-er-business",new Object[0]),"InvoiceTypeEnum_13","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_14(){
        return new MultiLangEnumBridge(ResManager.loadKDString("定额发票","InvoiceTypeEnum_14","fi-er-business",new Object[0]),"InvoiceTypeEnum_14","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_15(){
        return new MultiLangEnumBridge(ResManager.loadKDString("通行费","InvoiceTypeEnum_15","fi-er-business",new Object[0]),"InvoiceTypeEnum_15","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_16(){
        return new MultiLangEnumBridge(ResManager.loadKDString("客运票","InvoiceTypeEnum_16","fi-er-business",new Object[0]),"InvoiceTypeEnum_16","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_17(){
        return new MultiLangEnumBridge(ResManager.loadKDString("过路过桥费","InvoiceTypeEnum_17","fi-er-business",new Object[0]),"InvoiceTypeEnum_17","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_18(){
        return new MultiLangEnumBridge(ResManager.loadKDString("车船税发票（专票）","InvoiceTypeEnum_18","fi-er-business",new Object[0]),"InvoiceTypeEnum_18","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_19(){
        return new MultiLangEnumBridge(ResManager.loadKDString("完税证明","InvoiceTypeEnum_19","fi-er-business",new Object[0]),"InvoiceTypeEnum_19","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_20(){
        return new MultiLangEnumBridge(ResManager.loadKDString("轮船票","InvoiceTypeEnum_20","fi-er-business",new Object[0]),"InvoiceTypeEnum_20","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_21(){
        return new MultiLangEnumBridge(ResManager.loadKDString("海关缴款书","InvoiceTypeEnum_21","fi-er-business",new Object[0]),"InvoiceTypeEnum_21","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_23(){
        return new MultiLangEnumBridge(ResManager.loadKDString("通用机打电子发票","InvoiceTypeEnum_23","fi-er-business",new Object[0]),"InvoiceTypeEnum_23","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_24(){
        return new MultiLangEnumBridge(ResManager.loadKDString("火车退票","InvoiceTypeEnum_24","fi-er-business",new Object[0]),"InvoiceTypeEnum_24","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_25(){
        return new MultiLangEnumBridge(ResManager.loadKDString("财政电子票据","InvoiceTypeEnum_25","fi-er-business",new Object[0]),"InvoiceTypeEnum_25","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_26(){
        // getkey_26 through getkey_29 hand the literal default text straight to the bridge,
        // without first loading it through ResManager.
        return new MultiLangEnumBridge("全电普票","InvoiceTypeEnum_26","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_27(){
        return new MultiLangEnumBridge("全电专票","InvoiceTypeEnum_27","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_28(){
        return new MultiLangEnumBridge("电子航空客票","InvoiceTypeEnum_28","fi-er-business");
    }

    private static MultiLangEnumBridge getkey_29(){
        return new MultiLangEnumBridge("电子铁路客票","InvoiceTypeEnum_29","fi-er-business");
    }


    /**
     * Scans the constants in declaration order and returns the first one whose code equals the
     * argument. An unknown code returns null instead of throwing, so callers must check the
     * result.
     */
    public static InvoiceTypeEnum getByValue(String value){

        InvoiceTypeEnum[] values = InvoiceTypeEnum.values();
        // Every constant has a non-null code, so this equals call cannot throw; a null argument
        // simply fails every match.
        Optional<InvoiceTypeEnum> findFirst = Stream.of(values).filter(v->v.getValue().equals(value)).findFirst();

        if (findFirst.isPresent()){
            return findFirst.get();
        }

        return null;
    }


    InvoiceTypeEnum(MultiLangEnumBridge key,String value){
        this.key = key;
        this.value = value;
    }

    public String getKey(){
        // Delegates to the bridge's loadKDString on every call instead of caching the text.
        return this.key.loadKDString();
    }

    public String getValue(){
        return value;
    }
}
