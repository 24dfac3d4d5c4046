// Stand-in for the platform's TempFileCache: files kept for a while (e.g. before an attachment upload), each
// reachable by the URL returned when it is saved; here the files lie in a temporary folder of this machine.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

public class TempFileCache {

    private final Path folder;

    public TempFileCache(Path folder) {
        this.folder = folder;
    }

    /** Saves the stream as a file kept for timeout seconds (not enforced here); returns its URL. */
    public String saveAsFullUrl(String name, InputStream in, int timeout) {
        try {
            Path dir = Files.createDirectories(folder.resolve(UUID.randomUUID().toString()));
            Path file = dir.resolve(name);
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            return file.toUri().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Saves the stream as a file kept for timeout seconds (not enforced here); returns its URL relative to the cache. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            String id = UUID.randomUUID().toString();
            Path dir = Files.createDirectories(folder.resolve(id));
            Files.copy(in, dir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
            return "tempfile/" + id + "/" + name;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String saveAsUrl(String name, byte[] data, int timeout) {
        return saveAsUrl(name, new java.io.ByteArrayInputStream(data), timeout);
    }

    /** Reads a file back by the URL that saveAsUrl or saveAsFullUrl returned. */
    public InputStream getInputStream(String url) {
        try {
            if (url.startsWith("file:")) {
                return Files.newInputStream(Path.of(java.net.URI.create(url)));
            }
            String rel = url.startsWith("tempfile/") ? url.substring("tempfile/".length()) : url;
            return Files.newInputStream(folder.resolve(rel));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
