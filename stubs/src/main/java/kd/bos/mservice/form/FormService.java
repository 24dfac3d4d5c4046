// Stand-in for the platform's FormService: facts about forms, such as the application that owns a form.
package kd.bos.mservice.form;

public interface FormService {

    /** The id of the application the form belongs to; null for an unknown form. */
    String getAppId(String formId);
}
