// Stand-in for the platform's ProgresssListener (sic): hears the ticks of a progress bar.
package kd.bos.form.control.events;

public interface ProgresssListener {

    void onProgress(ProgressEvent event);
}
