/*
 * Stand-in for the uni-app runtime's API errors (the host program, not served): IUniError names
 * the code, subject and message an API reports through fail; UniError carries them as a UTSError
 * whose message is errMsg; SourceError is the error an API may give as the cause.
 */
package io.dcloud.uniapp

import io.dcloud.uts.UTSError

interface IUniError {
    var errCode: Number
    var errSubject: String
    var errMsg: String
}

open class SourceError(message: String = "") : UTSError(message)

open class UniError : UTSError(), IUniError {
    override var errCode: Number = 0
    override var errSubject: String = ""
    override var errMsg: String = ""
    override val message: String
        get() = errMsg
}
