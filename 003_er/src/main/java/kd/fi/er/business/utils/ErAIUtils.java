/*
 * Builds a form view and data model without an open page: getView creates and initializes a view
 * for a form id through createViewForWebApi, and getModel loads the record with the given id into
 * that view's model.
 */
package kd.fi.er.business.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;

public class ErAIUtils {
    public static IFormView getView(String formId){
        Map<String, Object> mapParam = new HashMap<>();
        mapParam.put("formId",formId);
        FormShowParameter parameter  = FormShowParameter.createFormShowParameter(mapParam);
        IFormView personView = parameter.createViewForWebApi();
        personView.initialize(parameter);
        return personView;
    }

    public static IDataModel getModel(IFormView view, Long fid){
        // The cast requires the view's model to be an IBillModel.
        IBillModel personModel = (IBillModel) view.getModel();
        personModel.load(fid);
        return personModel;
    }

}
