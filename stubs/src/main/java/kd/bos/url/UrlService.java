// Stand-in for the platform's UrlService: the addresses of the server's resources.
package kd.bos.url;

import kd.bos.context.RequestContext;

/**
 * Addresses are built on the signed-in context's client address (kd.clientFullContextPath).
 */
public class UrlService {

    /**
     * The server's address, without a trailing slash.
     */
    public static String getDomainContextUrl() {
        String path = RequestContext.get().getClientFullContextPath();
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * The full address of a stored image; an address that is already absolute is kept.
     */
    public static String getImageFullUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getDomainContextUrl() + "/image/" + (path.startsWith("/") ? path.substring(1) : path);
    }

    /**
     * The preview address of a stored attachment.
     */
    public static String getAttachmentPreviewUrl(String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return getDomainContextUrl() + "/attachment/preview.do?path=" + (path.startsWith("/") ? path.substring(1) : path);
    }
}
