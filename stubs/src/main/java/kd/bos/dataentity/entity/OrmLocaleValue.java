// Stand-in for the platform's OrmLocaleValue: the multi-language text held by a data entity's multi-language field.
// The stand-in's LocaleString is one, so a field's value may be read as either.
package kd.bos.dataentity.entity;

import java.util.HashMap;

public abstract class OrmLocaleValue extends HashMap<String, String> implements ILocaleString {

    private static final long serialVersionUID = 1L;
}
