/*
 * Holds the page id of the travel-standard add-choice page.
 */
package kd.fi.er.common.constant;

/**
 * 差旅标准新增选择页面
 */
public class TripstandAddPageConstant {
    public static final String PAGE_ID = "er_tripstand_add_choice";
}
