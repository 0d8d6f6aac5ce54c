/*
 * Immutable pair of non-null strings, trans and orig, held in GoogleTranslateResponse.sentences.
 */
package com.bralerex.tools.web.bean

data class TranslateSentence(
    val trans: String,
    val orig: String
)
