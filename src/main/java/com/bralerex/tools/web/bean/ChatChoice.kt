/*
 * Every field defaults to null, so a ChatChoice can be built with no arguments.
 */
package com.bralerex.tools.web.bean

data class ChatChoice(
    val index: Int? = null,
    val message: ChatMessage? = null,
    val finish_reason: String? = null
)
