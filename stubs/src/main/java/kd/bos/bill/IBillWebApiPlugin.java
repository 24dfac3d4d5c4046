// Stand-in for the platform's IBillWebApiPlugin: a plug-in of a bill's web API; the platform hands it the request parameters.
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {

    /**
     * The custom service of the API; a plug-in without one answers that it has none.
     */
    default ApiResult doCustomService(Map<String, Object> params) {
        ApiResult result = new ApiResult();
        result.setSuccess(false);
        result.setMessage("no custom service");
        return result;
    }
}
