package uts.sdk.modules.qcGlasses

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/** 路径结果：ok 表示是否成功，path 为文件路径，msg 为说明或错误信息。 */
open class QcPathResult(
	@JsonNotNull var ok: Boolean = false,
	@JsonNotNull var path: String,
	@JsonNotNull var msg: String,
) : UTSObject()
