// Stand-in for the platform's MuliLangTextProp: a text field in several languages.
package kd.bos.entity.property;

public class MuliLangTextProp extends TextProp {

    public MuliLangTextProp() {
        setPropertyType(kd.bos.dataentity.entity.ILocaleString.class);
        setDefaultValue(null);
    }
}
