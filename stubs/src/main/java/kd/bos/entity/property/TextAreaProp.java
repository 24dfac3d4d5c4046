// Stand-in for the platform's TextAreaProp: a multi-line text field.
package kd.bos.entity.property;

public class TextAreaProp extends TextProp {
}
