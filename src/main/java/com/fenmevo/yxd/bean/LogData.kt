/*
 * Carries a log request whose sign is computed from its own fields plus a caller-supplied secret,
 * so set appId, content, version and themeId before calling setSignContent.
 */
package com.fenmevo.yxd.bean

import com.fenmevo.yxd.tools.SignUtil

data class LogData(
    var appId: String? = null,
    var themeId: String? = null,
    var nonce: String? = null,//取值区间1~1000000，建议随机取值
    var version: String? = null,
    var content: String? = null,
    var timestamp: String? = null,
    var sign: String? = null
) {
    fun setSignContent(signPwd: String) {
        this.timestamp = System.currentTimeMillis().toString()
        // Math.random() lies in [0,1), so floor(x*1000000)+1 spans 1 to 1000000.
        this.nonce = ((Math.floor(Math.random() * 1000000) + 1).toInt()).toString()
        val checkParamList = listOf(
            appId, content, nonce, timestamp, version, themeId, signPwd
        )
        // Values are ordered by their text, not by field, and joined with no separator; a null
        // field appears as "null".
        val signStr = checkParamList.sortedBy { it.toString() }.joinToString("")
        sign = SignUtil.encryption(signStr)
    }

    fun clone(): LogData {
        return LogData(appId, themeId, nonce, version, content, timestamp, sign)
    }
}
