/*
 * One SSE message chunk; the factories build terminal "fail" or "stop" chunks with empty ids and
 * output, which isFail and isStop detect.
 */
package com.bralerex.tools.web.bean

/**
 * AI SSE 发送的消息块
 */
data class AiSseBean(
    val request_id: String,
    val session_id: String,
    val output: String,
    val finish_reason: String,
    val msg: String?
) {
    val isFail: Boolean get() = this.finish_reason == "fail"

    val isStop: Boolean get() = this.finish_reason == "stop"

    companion object {
        fun fail(e: Throwable?, msg: String?): AiSseBean {
            // The exception message wins over msg; when both are null, a fixed fallback notice is
            // used.
            val tips = e?.message ?: msg ?: "服务器繁忙，请稍后再试"
            return AiSseBean("", "", "", "fail", tips)
        }

        fun stop(): AiSseBean {
            return AiSseBean("", "", "", "stop", null)
        }
    }

}
