/*
 * Filters source bills out of a push by their company's settings. Before the row conditions are
 * built, it loads the company of each selected bill and groups the bill ids by company id. It asks
 * getPayable once per company and puts the ids of every company that returns true into one
 * exclusion list. That list becomes an "id not in" filter, with the text from getFilterDesc.
 * Subclasses change which companies are dropped by overriding getPayable and getFilterDesc, and
 * they read a company's setting through getBoolParamResult.
 */
package kd.bos.ext.fi.er.botp.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class AbstractPubReimburseConvertPlugin  extends AbstractConvertPlugIn {

    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        super.beforeBuildRowCondition(e);

        List<ListSelectedRow> selectedRows = e.getSelectedRows();

        // Collects the ids of all bills to exclude, gathered across companies; the initial
        // capacity of 1 is only a sizing hint.
        List<Object> notValidId = new ArrayList<>(1);

        // Bills are matched by the bill numbers of the selected rows and loaded with only the
        // company field, which is all the grouping needs.
        QFilter[] qFilters = {new QFilter("billno", "in", selectedRows.stream().map(ListSelectedRow::getBillNo).collect(Collectors.toList()))};
        DynamicObject[] bills = BusinessDataServiceHelper.load(getSrcMainType().getName(), "company",qFilters);

        // Groups primary keys by company id: bills A and B of company 10 and bill C of company 20
        // give {10:[A,B], 20:[C]}.
        Map<Long, List<Object>>  map = Stream.of(bills).collect(
                Collectors.groupingBy(bill -> bill.getLong("company.id"),
                        Collectors.mapping(DataEntityBase::getPkValue, Collectors.toList())));

        for (Map.Entry<Long, List<Object>> entry : map.entrySet()) {
            // The decision is made per company, so all bills of one company are kept or dropped
            // together.
            if (getPayable(entry)) {
                notValidId.addAll(entry.getValue());
            }
        }

        // When nothing is excluded, no custom filter or description is added and the push sees
        // every selected row.
        if(!notValidId.isEmpty()){
            // The same exclusion is set both as a QFilter and as a text expression; ids 1 and 2
            // give "id not in (1,2)".
            e.getCustQFilters().add(new QFilter("id", "not in", notValidId));
            e.setCustFilterExpression(String.format("id not in (%s)", StringUtils.join(notValidId, ",")));
            e.setCustFilterDesc(getFilterDesc());
        }
    }

    /**
     * By default, a company is excluded when its payable parameter is on.
     */
    protected boolean getPayable(Map.Entry<Long, List<Object>> entry) {
        boolean payable = getBoolParamResult(entry.getKey(), ISPUBLICREIM_TO_PAYABLE);
        return payable;
    }

    protected String getFilterDesc() {
        return "xxxx";
    }

    protected static String ISPUBLICREIM_TO_PAYABLE = "ispublicreim_to_payable";

    /**
     * Returns true only when the stored value is the String "1"; a null, a non-string or any other
     * text gives false.
     */
    protected static boolean getBoolParamResult(Long companyId, String paramName) {
        Object isCtl = getEMParameter(companyId, paramName);
        if (isCtl instanceof String) {
            String isCtlStr = (String) isCtl;
            return "1".equals(isCtlStr);

        }
        return false;
    }

    private static Object getEMParameter(long companyId, String parameterName) {
        AppParam appParam = getAppParam(companyId);
        // The parameter name is lower-cased before the cached lookup, so callers may pass it in
        // any case.
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(appParam, parameterName.toLowerCase());
        return value;
    }

    /**
     * Builds the parameter scope for the company: a fixed app id and view type, the company as the
     * org, and account book 0.
     */
    private static AppParam getAppParam(long companyId) {
        String appId = "10MYBGBYHXDU";
        String viewType = "01";
        Long orgId = companyId;
        Long actBookId = 0L;
        AppParam appParam = new AppParam(appId, viewType, orgId, actBookId);
        return appParam;
    }
}
