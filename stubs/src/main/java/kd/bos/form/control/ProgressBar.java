// Stand-in for the platform's ProgressBar: a progress bar that, once started, asks its listeners for the progress
// until they report 100.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;

public class ProgressBar extends Control {

    private final List<ProgresssListener> progressListeners = new ArrayList<>();
    private boolean started;
    private int progress;

    public void addProgressListener(ProgresssListener listener) {
        progressListeners.add(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public int getProgress() {
        return progress;
    }

    /** One tick of the bar: each listener reports the progress reached; the bar stops at 100. */
    public int tick() {
        for (ProgresssListener listener : progressListeners) {
            ProgressEvent event = new ProgressEvent(this);
            listener.onProgress(event);
            progress = event.getProgress();
        }
        if (progress >= 100) {
            started = false;
        }
        return progress;
    }
}
