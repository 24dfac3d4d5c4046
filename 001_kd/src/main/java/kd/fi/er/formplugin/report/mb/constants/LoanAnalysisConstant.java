package kd.fi.er.formplugin.report.mb.constants;

/**
 * 部门费用借款分析常量
 *
 */
public class LoanAnalysisConstant {

    /**
     * LOANBILLTYPE
     */
    public static final String LOANBILLTYPE = "loanbilltype";
    /**
     * 日常借款GroupBy value值
     */
    public static final String DAILYLOANVAL = "dailyloanval";
    /**
     * 差旅借款GroupBy value值
     */
    public static final String TRIPLOANVAL = "triploanval";
    /**
     * 预付GroupBy value值
     */
    public static final String PREPAYVAL = "prepayval";

    /**
     * 未来还款天数
     */
    public static final String COMINGDAYS = "comingdays";



}
