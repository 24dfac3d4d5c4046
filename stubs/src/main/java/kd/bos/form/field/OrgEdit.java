// Stand-in for the platform's OrgEdit: the edit control of an organisation field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
