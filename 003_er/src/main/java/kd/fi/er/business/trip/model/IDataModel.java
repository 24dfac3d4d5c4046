/*
 * Contract for trip data models: generate data, add filters to an ExistDataModel, and validate by
 * running a new Validate on this model and returning it.
 */
package kd.fi.er.business.trip.model;

import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.service.validate.Validate;

public interface IDataModel {
    
    void generateData() throws TripException;

    void addExistDataFilter(ExistDataModel existData);

    default Validate validate() {
        Validate validate = new Validate();
        validate.validate(this);
        return validate;
    }

}
