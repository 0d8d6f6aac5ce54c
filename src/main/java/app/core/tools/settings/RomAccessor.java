/*
 * ROM languages; FileScanTask.parse accepts only ENGLISH and treats the rest as UNKNOWN.
 */
package app.core.tools.settings;

public enum RomAccessor {
    UNKNOWN,
    ENGLISH,
    GERMAN,
    FRENCH,
    JAPANESE,
    SPANISH,
    ITALIAN;
}
