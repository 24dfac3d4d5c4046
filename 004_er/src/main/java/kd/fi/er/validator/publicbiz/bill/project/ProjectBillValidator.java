/*
 * Submit validator for project bills whose validate adds no errors.
 */
package kd.fi.er.validator.publicbiz.bill.project;

import kd.bos.entity.validate.AbstractValidator;

/**
 * 立项 提交校验
 *
 */
public class ProjectBillValidator extends AbstractValidator {

	@Override
	public void validate() {
	}
}
