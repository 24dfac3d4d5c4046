// Stand-in for the platform's Lang: the languages a text can be in.
package kd.bos.dataentity.resource;

public enum Lang {
    zh_CN, en_US, zh_TW;

    public String getLocale() {
        return name();
    }
}
