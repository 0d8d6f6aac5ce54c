/*
 * Chat completion response; lastChatChoice returns the choice with the highest index, or null when
 * choices is null or empty.
 */
package com.bralerex.tools.web.bean

data class ChatCompletion(
    val id: String,
    val created: Long,
    val model: String,
    val choices: List<ChatChoice>?
) {
    /**
     * 获取索引最大的一个
     */
    fun lastChatChoice(): ChatChoice? {
        choices ?: return null
        if (choices.size == 1) {
            return choices[0]
        }
        var lastIndex = -1
        var lastChoice: ChatChoice? = null
        for (choice in choices) {
            // A null index counts as 0 and ties keep the earliest choice, e.g. indices null,0,2,2
            // yield the first choice with index 2.
            val curIndex = choice.index ?: 0
            if (curIndex > lastIndex) {
                lastIndex = curIndex
                lastChoice = choice
            }
        }
        return lastChoice
    }
}
