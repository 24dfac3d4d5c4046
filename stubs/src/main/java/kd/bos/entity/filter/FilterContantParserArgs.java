// Stand-in for the platform's FilterContantParserArgs: what a custom filter constant is parsed for.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;

public class FilterContantParserArgs {

    private final MainEntityType mainEntityType;

    public FilterContantParserArgs(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }
}
