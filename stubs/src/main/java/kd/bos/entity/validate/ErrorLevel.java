// Stand-in for the platform's ErrorLevel: how grave a validation message is.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, Warning, FatalError
}
