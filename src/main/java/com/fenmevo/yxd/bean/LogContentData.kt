/*
 * Holds one signing log record with mutable nullable fields: appId is seeded from
 * BaseData.faceAuthAccount when constructed, and platformName and remarks get fixed defaults.
 * setSubjectType derives subjectType from sealRelateType, so call it after sealRelateType is set.
 */
package com.fenmevo.yxd.bean

import com.fenmevo.yxd.data.BaseData

data class LogContentData(
    var appId: String? = BaseData.faceAuthAccount,
    var subjectType: String? = null,
    var subjectId: String? = null,
    var subjectName: String? = null,
    var signSubjectId: String? = null,
    var signSubjectName: String? = null,
    var sealCode: String? = null,
    var sealName: String? = null,
    var sealType: String? = null,
    var serialNumber: String? = null,
    var sealRelateType: String? = null,
    var certType: String? = null,
    var fileName: String? = null,
    var fileHash: String? = null,
    var ukeySN: String? = null,
    var platformName: String? = "1",
    var signTime: String? = null,
    var clientIp: String? = null,
    var remarks: String? = "签章",
    var deviceId: String? = null,
    var businessNo: String? = null
) {
    fun setSubjectType() {
        // Only the exact string "1" gives the organization label (机构); null or any other value,
        // such as "2", gives the personal label (个人).
        subjectType = if (sealRelateType == "1") {
            "机构"
        } else {
            "个人"
        }
    }
}
