// Stand-in for the platform's IAttachmentFieldModelProxy: the attachments of bills' attachment fields. The stand-in's
// entity types have no attachment fields, so no form holds temporary attachments.
package kd.bos.mservice.svc.attach;

public interface IAttachmentFieldModelProxy {

    /** Whether the form's entity has an attachment field. */
    default boolean checkIfHasAttProp(String formId) {
        return false;
    }

    /** Drops the attachments a page uploaded but did not save. */
    default void removeTempAttachments(String pageId) {
    }
}
