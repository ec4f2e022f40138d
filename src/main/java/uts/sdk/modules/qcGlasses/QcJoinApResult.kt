package uts.sdk.modules.qcGlasses

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 入网回调带的结果：ok 表示是否成功，ssid 为热点名，msg 为说明或错误信息。
 */
open class QcJoinApResult(
	@JsonNotNull var ok: Boolean = false,
	@JsonNotNull var ssid: String,
	@JsonNotNull var msg: String,
) : UTSObject()
