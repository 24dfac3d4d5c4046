// Stand-in for the platform's UploadListener: hears uploads into an attachment control.
package kd.bos.form.control.events;

public interface UploadListener {
}
