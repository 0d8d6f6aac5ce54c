package com.bralerex.tools.web.bean

/**
 * 百度翻译返回的数据
 */
data class BaiduTranslation(
    //  错误码，翻译结果无法正常返回
    val error_code: Int,

    // 原文语种
    val from: String?,

    //  目标语种
    val to: String?,

    val trans_result: List<BaiduTrans>?
)
