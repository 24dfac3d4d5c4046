/*
 * Carries report parameters but declares no members or state.
 */
package kd.fi.er.business.reportmb.core;

public class ParameterDTO {
}
