/*
 * Sixteen constants naming argument kinds, with no fields or methods.
 */
package app.permission.script;

public enum ArgType {
    VALUE, POKEMON, ITEM, SCRIPT, TEXT, BRAILLE, RAW, RAW2,
    DECORATION, CONDITION, MUSIC, TRAINER, LEVEL, SPECIAL, MSG_TYPE, BATTLE_TYPE
}
