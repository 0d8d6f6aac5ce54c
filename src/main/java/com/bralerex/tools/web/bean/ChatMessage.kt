/*
 * One chat message: a role string paired with its content text.
 */
package com.bralerex.tools.web.bean

data class ChatMessage(
    val role: String,
    val content: String
)
