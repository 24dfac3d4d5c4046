// Stand-in for the platform's AttachmentPanel: the attachment list of a form; each attachment is a map of its data
// (uid, name, url, size...).
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        List<Map<String, Object>> copy = new ArrayList<>(attachments.size());
        attachments.forEach(a -> copy.add(new LinkedHashMap<>(a)));
        return copy;
    }

    public void upload(List<Map<String, Object>> attachmentData) {
        attachmentData.forEach(a -> attachments.add(new LinkedHashMap<>(a)));
    }

    /** Removes the attachment with the same uid (or, lacking one, the equal attachment). */
    public void remove(Map<String, Object> attachment) {
        Object uid = attachment.get("uid");
        attachments.removeIf(a -> uid != null ? Objects.equals(uid, a.get("uid")) : a.equals(attachment));
    }
}
