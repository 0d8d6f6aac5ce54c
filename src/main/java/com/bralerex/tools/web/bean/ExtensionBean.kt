/*
 * Mutable extension record in which every field defaults to zero or an empty string, so an
 * instance can be created with no arguments and filled in later.
 */
package com.bralerex.tools.web.bean

data class ExtensionBean(
        var id: Int = 0,
        var name: String = "",
        var version: String = "",
        var synopsis: String = "",
        var user: String = "",
        var maker: String = "",
        var file: String = "",
        var size: Int = 0,
        var time: Int = 0,
        var state: Int = 0
)
