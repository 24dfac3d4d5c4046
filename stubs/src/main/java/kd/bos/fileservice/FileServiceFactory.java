// Stand-in for the platform's FileServiceFactory: the file stores by kind; attachments are kept under the folder the
// setting "kd.fileservice.attachment.root" names (default: er-attachments in the temp folder).
package kd.bos.fileservice;

import java.nio.file.Paths;

public class FileServiceFactory {

    private static final FileService ATTACHMENT_FILE_SERVICE = new FileService(Paths.get(System.getProperty(
            "kd.fileservice.attachment.root", Paths.get(System.getProperty("java.io.tmpdir"), "er-attachments").toString())));

    public static FileService getAttachmentFileService() {
        return ATTACHMENT_FILE_SERVICE;
    }
}
