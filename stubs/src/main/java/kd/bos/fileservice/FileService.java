// Stand-in for the platform's FileService: the file store; a path is either a URL (read over the network) or a path
// under the store's root folder on this machine.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileService {

    private final Path root;

    public FileService(Path root) {
        this.root = root;
    }

    public Path getRoot() {
        return root;
    }

    public InputStream getInputStream(String path) {
        try {
            if (path.startsWith("http://") || path.startsWith("https://") || path.startsWith("file:")) {
                return new URL(path).openStream();
            }
            return Files.newInputStream(root.resolve(path.startsWith("/") ? path.substring(1) : path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stores the item's stream at its path under the root folder; returns the path. */
    public String upload(FileItem item) {
        String path = item.getPath();
        try {
            Path file = root.resolve(path.startsWith("/") ? path.substring(1) : path);
            Files.createDirectories(file.getParent());
            Files.copy(item.getInputStream(), file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return path;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
