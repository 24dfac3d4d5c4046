// Stand-in for the platform's IBillModel: the model of a bill form.
package kd.bos.entity.datamodel;

public interface IBillModel extends IDataModel {

    /** Whether the model's data is being filled by an import. */
    default boolean isFromImport() {
        return false;
    }

    /** Loads the stored bill with this primary key into the model. */
    void load(Object pkValue);
}
