/*
 * Single-method contract that reports whether something is valid.
 */
package app.ui.dialog;

/**
 * 校验器接口
 */
public interface Validator {
    boolean isValid();
}
