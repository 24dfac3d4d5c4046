/*
 * Keys for org pattern, control strategy and creating org.
 */
package kd.fi.er.common.constant;

/**
* @description 封装和bos底层有关的常量
*/
public class BosBaseConstant {

    /**
     * Throwing here blocks instances, even through reflection.
     */
    private BosBaseConstant(){
        throw new AssertionError("private constractor can't create instance");
    }

    public static final String ORG_PATTERN = "orgpattern";

    public static final String CTRLSTRATEGY = "ctrlstrategy";
    
    public static final String CREATEORG = "createorg";
}
