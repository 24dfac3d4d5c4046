// Stand-in for the platform's MulBasedataEdit: the edit control of a multi-select base-data field.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
