// Stand-in for the platform's FileItem: a file to store in a file service: its name, its path there and its content.
package kd.bos.fileservice;

import java.io.InputStream;

public class FileItem {
    private String fileName;
    private String path;
    private InputStream inputStream;

    public FileItem(String fileName, String path, InputStream inputStream) {
        this.fileName = fileName;
        this.path = path;
        this.inputStream = inputStream;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
}
