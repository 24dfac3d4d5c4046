// Stand-in for the platform's AbstractFilterContantParser: a custom filter constant, turned into a QFilter.
package kd.bos.entity.filter;

import kd.bos.orm.query.QFilter;

public abstract class AbstractFilterContantParser {

    protected abstract QFilter getQFilter(FilterContantParserArgs args);

    protected abstract String getScriptFilter(FilterContantParserArgs args);

    public QFilter parse(FilterContantParserArgs args) {
        return getQFilter(args);
    }
}
