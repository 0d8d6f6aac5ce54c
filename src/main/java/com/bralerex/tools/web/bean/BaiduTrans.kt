/*
 * One result entry with src and dst strings, as listed in BaiduTranslation.trans_result.
 */
package com.bralerex.tools.web.bean

data class BaiduTrans(
    val src: String,
    val dst: String
)
