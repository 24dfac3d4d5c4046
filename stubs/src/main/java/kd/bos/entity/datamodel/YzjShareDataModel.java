// Stand-in for the platform's YzjShareDataModel: the marker service by which a page offers its content for sharing
// to a chat.
package kd.bos.entity.datamodel;

public class YzjShareDataModel {
}
