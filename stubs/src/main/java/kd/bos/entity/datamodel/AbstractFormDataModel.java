// Stand-in for the platform's AbstractFormDataModel: the base of form models.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
}
