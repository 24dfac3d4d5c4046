// Stand-in for the platform's ImageServiceHelper: the image service, which keeps one image record (with its image
// number) per bill; the records are kept in memory.
package kd.bos.servicehelper.image;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.image.pojo.ImageInfo;

public class ImageServiceHelper {

    /** The image records by bill type and bill id. */
    private static final Map<String, ImageInfo> IMAGES = new ConcurrentHashMap<>();
    private static final AtomicLong SEQUENCE = new AtomicLong();

    private static String key(String billtype, String billId) {
        return billtype + "|" + billId;
    }

    /** Creates the bill's image record and gives its image number; a bill that has one keeps its number. */
    public static String createImageInfo(ImageInfo imageInfo) {
        ImageInfo stored = IMAGES.computeIfAbsent(key(imageInfo.getBilltype(), imageInfo.getBillId()), k -> {
            if (imageInfo.getImageNo() == null || imageInfo.getImageNo().isEmpty()) {
                imageInfo.setImageNo(String.format("IMG%s%08d", imageInfo.getOrgId() == null ? "" : imageInfo.getOrgId(),
                        SEQUENCE.incrementAndGet()));
            }
            return imageInfo;
        });
        if (imageInfo.getImageScan() != null) {
            stored.setImageScan(imageInfo.getImageScan());
        }
        return stored.getImageNo();
    }

    /** The image record of the bill the given info names (bill type and id), or null. */
    public static ImageInfo getImageInfoInside(ImageInfo imageInfo) {
        return IMAGES.get(key(imageInfo.getBilltype(), imageInfo.getBillId()));
    }

    /** Gives the bill an image number per the organisation's strategy, from a bill-image mapping object. */
    public static String excuteImageStrategy(DynamicObject billImageMap, Long orgId) {
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.setBillId(String.valueOf(billImageMap.get("billid")));
        imageInfo.setBillNo(billImageMap.getString("billnumber"));
        imageInfo.setBilltype(billImageMap.getString("billtype"));
        imageInfo.setOrgId(orgId == null ? null : orgId.toString());
        return createImageInfo(imageInfo);
    }

    /** Deletes the record with this image number; answers whether there was one. */
    public static String deleteImage(String imageNo, String userName, String message) {
        boolean removed = IMAGES.values().removeIf(info -> imageNo != null && imageNo.equals(info.getImageNo()));
        return String.valueOf(removed);
    }

    /** The address at which the image service shows the images with this number. */
    public static String viewPhoto(String imageNumber, String userId, String userName) {
        return "/image/view?imageNumber=" + imageNumber + "&userId=" + userId;
    }
}
