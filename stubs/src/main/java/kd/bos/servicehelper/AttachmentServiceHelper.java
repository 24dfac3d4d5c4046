// Stand-in for the platform's AttachmentServiceHelper: the attachments of bills. Files go to the attachment file
// service; each attachment of a bill is a row of the store's bos_attachment entity (FBillType, FInterID as text,
// FAttachmentPanel, FAttachmentName, FFileId, FAttachmentSize, FUID, FCreateTime).
package kd.bos.servicehelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AttachmentServiceHelper {

    public static final String ATTACHMENT_ENTITY = "bos_attachment";

    /** Moves a file from the temporary file cache to the attachment file service; returns its path there. */
    public static String saveTempToFileService(String tempUrl, String appId, String formId, Object pkId, String fileName) {
        String path = "/" + appId + "/" + formId + "/" + pkId + "/" + fileName;
        try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(tempUrl)) {
            return FileServiceFactory.getAttachmentFileService().upload(new FileItem(fileName, path, in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Adds the attachments (maps with url, name, size, uid…) to the panel of the bill. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> a : attachments) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(ATTACHMENT_ENTITY);
            row.set("FBillType", formId);
            row.set("FInterID", String.valueOf(pkId));
            row.set("FAttachmentPanel", attachKey);
            row.set("FAttachmentName", a.get("name"));
            row.set("FFileId", a.get("url"));
            row.set("FAttachmentSize", a.get("size"));
            row.set("FUID", a.get("uid"));
            row.set("FCreateTime", new Date());
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }
}
