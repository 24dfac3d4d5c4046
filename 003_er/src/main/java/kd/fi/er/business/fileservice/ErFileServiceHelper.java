/*
 * Downloads content from a URL through HttpServiceHelper, stores it in the attachment file service
 * and returns the attachment's preview URL, or an empty string when no stream arrives or any step
 * throws.
 */
package kd.fi.er.business.fileservice;

import java.io.InputStream;
import java.util.Map;

import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.fi.er.business.servicehelper.HttpServiceHelper;

public class ErFileServiceHelper {
	private final static Log logger = LogFactory.getLog(ErFileServiceHelper.class);
	/**
	 * path is joined to fileName with no separator added, so it must end with its own separator.
	 */
	public static String uploadFile(String url, String fileName, String path){
		String attachmentPath ="";
		try{
			Map<String, Object> data = HttpServiceHelper.doGetInputStream(url);
			// The stream is read from the "in" key of the returned map.
			InputStream in=(InputStream)data.get("in");
			if(in == null){
				logger.info("ErFileServiceHelper_uploadFile>>> no stream");
				return attachmentPath;
			}
			FileItem fileItem=new FileItem(fileName, path+fileName, in);
			FileService fileService = FileServiceFactory.getAttachmentFileService();
			attachmentPath=fileService.upload(fileItem);
			attachmentPath=UrlService.getAttachmentPreviewUrl(attachmentPath);
		}catch (Exception e){
			logger.error("ErFileServiceHelper_uploadFile>>>",e);
		}
		logger.info("uploadFile>>> path: " +attachmentPath);
		return attachmentPath;
	}
}
