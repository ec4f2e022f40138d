package uts.sdk.modules.qcGlasses

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 媒体列表结果：ok 表示是否成功，items 为文件列表，msg 为说明或错误信息。
 */
open class QcMediaListResult(
	@JsonNotNull var ok: Boolean = false,
	@JsonNotNull var items: UTSArray<QcMediaItem>,
	@JsonNotNull var msg: String,
) : UTSObject()
