/*
 * Declares an empty class with no fields, methods or state.
 */
package kd.fi.er.common.constant.formproperties.basedata;

public class Test {
}
