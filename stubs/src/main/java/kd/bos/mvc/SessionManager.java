// Stand-in for the platform's SessionManager: the current session and the views open in it, by page id.
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {

    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    /** The session of the signed-in user (this program runs one). */
    public static SessionManager getCurrent() {
        return CURRENT;
    }

    /** Records a view opened in the session. */
    public void put(IFormView view) {
        views.put(view.getPageId(), view);
    }

    /** The open view of the page; null where the page is not open. */
    public IFormView getView(String pageId) {
        return pageId == null ? null : views.get(pageId);
    }
}
