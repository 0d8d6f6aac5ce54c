/*
 * Three constants, NONE, ONLY and MULTI, with no fields or methods of their own.
 */
package app.cache;

public enum ChoiceLimit {
    NONE, ONLY, MULTI
}
