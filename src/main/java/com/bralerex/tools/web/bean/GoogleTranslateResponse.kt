/*
 * Holds a list of translated sentence entries and a source string; either may be null.
 */
package com.bralerex.tools.web.bean

data class GoogleTranslateResponse(
    val sentences: List<TranslateSentence>?,
    val src: String?
)
