// Stand-in for the platform's UserEdit: the edit control of a user field.
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {
    private boolean includeAllSub;

    public boolean isIncludeAllSub() {
        return includeAllSub;
    }

    /** Whether the user list also shows the users of the sub-organisations. */
    public void setIsIncludeAllSub(boolean includeAllSub) {
        this.includeAllSub = includeAllSub;
    }
}
