package uts.sdk.modules.qcGlasses

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 媒体文件条目：
 * - fpath: 文件路径
 * - name: 文件名
 * - size: 文件大小
 * - time: 时间字符串
 * - timecode: 时间码
 */
open class QcMediaItem(
	@JsonNotNull var fpath: String,
	@JsonNotNull var name: String,
	@JsonNotNull var size: Number,
	@JsonNotNull var time: String,
	@JsonNotNull var timecode: Number,
) : UTSObject()
