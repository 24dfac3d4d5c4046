/*
 * A custom filter-constant parser that builds the query condition by passing the main entity name
 * and the current user's id to EntrustReimburseUtils.getScopeFilter.
 */
package kd.fi.er.common.custmcompare;

import kd.bos.context.RequestContext;
import kd.bos.entity.filter.AbstractFilterContantParser;
import kd.bos.entity.filter.FilterContantParserArgs;
import kd.bos.orm.query.QFilter;
import kd.fi.er.common.EntrustReimburseUtils;

public class EntrustReimCustmCompare extends AbstractFilterContantParser {

    @Override
    protected QFilter getQFilter(FilterContantParserArgs args) {
        String entityName = args.getMainEntityType().getName();
        // The request context's user id is parsed as a long, so a non-numeric value throws
        // NumberFormatException.
        long userId = Long.parseLong(RequestContext.get().getUserId());
        return EntrustReimburseUtils.getScopeFilter(entityName, userId);
    }

    @Override
    protected String getScriptFilter(FilterContantParserArgs args) {
        return null;
    }

}
