/*
 * Registers one dispatcher with UTSBridge under the module name "qc-glasses" that turns a numeric
 * method id and an argument array from the script side into calls on the qc* functions and the
 * AppHookProxy class. Each id is tested in turn with numberEquals, and the matching branch first
 * checks the argument count, then casts each argument to its expected type and calls the target.
 * For ids whose target takes a callback, the branch attaches a Kotlin wrapper to the passed
 * UTSCallback or reuses the one already attached, so the script function receives results whenever
 * the target invokes it. Id 14 creates an AppHookProxy and registers it as a script-side instance,
 * and id 15 receives that instance back as its first argument.
 */
package uts.sdk.modules.qcGlasses

import android.app.Application
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSError
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString

/**
 * Holds only the companion entry point and keeps no instance state, so registration is done
 * through the companion call.
 */
class UniUTSMethodRegister {
    companion object {
        /**
         * The dispatcher lambda captures no state, so each dispatch depends only on methodId and
         * args.
         */
        fun registerUTSMethod() {
            UTSBridge.registerUTSMethod(
                "qc-glasses",
                { methodId, args ->
                    if (numberEquals(methodId, 0)) {
                        // The count is checked before any index or cast, so a call with the wrong
                        // number of arguments fails with a UTSError naming the method rather than
                        // an index error; the message reports the full args.size, for example "got
                        // 2 parameters".
                        if (args.size != 0) {
                            throw UTSError("qcPrivacyAgree parameters length error, got " + args.size + " parameters");
                        }
                        // The function's result is returned to the caller here, unlike the ids
                        // with no result, which return Unit.
                        return@registerUTSMethod qcPrivacyAgree()
                    }
                    if (numberEquals(methodId, 1)) {
                        if (args.size != 0) {
                            throw UTSError("qcSetPrivacyAgree parameters length error, got " + args.size + " parameters");
                        }
                        qcSetPrivacyAgree()
                        // Every branch of the lambda must yield a value to the bridge, so
                        // functions without a result return Unit explicitly.
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 2)) {
                        if (args.size != 0) {
                            throw UTSError("qcWifiSsid parameters length error, got " + args.size + " parameters");
                        }
                        return@registerUTSMethod qcWifiSsid()
                    }
                    if (numberEquals(methodId, 3)) {
                        if (args.size != 1) {
                            throw UTSError("qcBindWifi parameters length error, got " + args.size + " parameters");
                        }
                        // The JS callback keeps one native wrapper, created on first use
                        var fnJS = (args[0 ] as UTSCallback).fnJS
                        // A null fnJS means this UTSCallback has not yet been given a wrapper;
                        // once the wrapper is stored, a later call with the same UTSCallback skips
                        // this block and passes the same wrapper again.
                        if (fnJS == null) {
                            // The wrapper forwards each QcPathResult unchanged to the script
                            // function through invoke; when and how often it fires depends on
                            // qcBindWifi.
                            val callback: (result: QcPathResult) -> Unit = { result -> (args[0 ] as UTSCallback).invoke(result) }
                            fnJS = callback
                            (args[0 ] as UTSCallback).fnJS = fnJS
                        }
                        qcBindWifi(fnJS as ((result: QcPathResult) -> Unit))
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 4)) {
                        if (args.size != 0) {
                            throw UTSError("qcUnbindWifi parameters length error, got " + args.size + " parameters");
                        }
                        qcUnbindWifi()
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 5)) {
                        // qcJoinAp takes ssid, password, timeout and callback in that fixed order,
                        // so exactly four arguments are required.
                        if (args.size != 4) {
                            throw UTSError("qcJoinAp parameters length error, got " + args.size + " parameters");
                        }
                        val ssid = args[0 ] as String
                        val password = args[1 ] as String
                        // The timeout is passed on as a Number without conversion, so whatever
                        // numeric value the script sent reaches qcJoinAp as it came.
                        val timeout = args[2 ] as Number
                        var fnJS = (args[3 ] as UTSCallback).fnJS
                        if (fnJS == null) {
                            val callback: (result: QcJoinApResult) -> Unit = { result -> (args[3 ] as UTSCallback).invoke(result) }
                            fnJS = callback
                            (args[3 ] as UTSCallback).fnJS = fnJS
                        }
                        qcJoinAp(ssid, password, timeout, fnJS as ((result: QcJoinApResult) -> Unit))
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 6)) {
                        if (args.size != 0) {
                            throw UTSError("qcLeaveAp parameters length error, got " + args.size + " parameters");
                        }
                        qcLeaveAp()
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 7)) {
                        if (args.size != 1) {
                            throw UTSError("qcGetFileList parameters length error, got " + args.size + " parameters");
                        }
                        var fnJS = (args[0 ] as UTSCallback).fnJS
                        if (fnJS == null) {
                            val callback: (result: QcMediaListResult) -> Unit = { result -> (args[0 ] as UTSCallback).invoke(result) }
                            fnJS = callback
                            (args[0 ] as UTSCallback).fnJS = fnJS
                        }
                        qcGetFileList(fnJS as ((result: QcMediaListResult) -> Unit))
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 8)) {
                        if (args.size != 3) {
                            throw UTSError("qcFetchThumb parameters length error, got " + args.size + " parameters");
                        }
                        // Both leading arguments must be strings; a value of any other type throws
                        // ClassCastException here, before qcFetchThumb runs.
                        val first = args[0 ] as String
                        val second = args[1 ] as String
                        var fnJS = (args[2 ] as UTSCallback).fnJS
                        if (fnJS == null) {
                            val callback: (result: QcPathResult) -> Unit = { result -> (args[2 ] as UTSCallback).invoke(result) }
                            fnJS = callback
                            (args[2 ] as UTSCallback).fnJS = fnJS
                        }
                        qcFetchThumb(first, second, fnJS as ((result: QcPathResult) -> Unit))
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 9)) {
                        if (args.size != 3) {
                            throw UTSError("qcSyncFile parameters length error, got " + args.size + " parameters");
                        }
                        val first = args[0 ] as String
                        val second = args[1 ] as String
                        var fnJS = (args[2 ] as UTSCallback).fnJS
                        if (fnJS == null) {
                            val callback: (result: QcPathResult) -> Unit = { result -> (args[2 ] as UTSCallback).invoke(result) }
                            fnJS = callback
                            (args[2 ] as UTSCallback).fnJS = fnJS
                        }
                        qcSyncFile(first, second, fnJS as ((result: QcPathResult) -> Unit))
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 10)) {
                        if (args.size != 2) {
                            throw UTSError("qcDeleteDeviceFile parameters length error, got " + args.size + " parameters");
                        }
                        // In this branch the callback is the second argument, so its wrapper is
                        // cached on args[1] rather than args[0].
                        val first = args[0 ] as String
                        var fnJS = (args[1 ] as UTSCallback).fnJS
                        if (fnJS == null) {
                            val callback: (result: QcPathResult) -> Unit = { result -> (args[1 ] as UTSCallback).invoke(result) }
                            fnJS = callback
                            (args[1 ] as UTSCallback).fnJS = fnJS
                        }
                        qcDeleteDeviceFile(first, fnJS as ((result: QcPathResult) -> Unit))
                        return@registerUTSMethod Unit
                    }
                    if (numberEquals(methodId, 11)) {
                        if (args.size != 1) {
                            throw UTSError("qcFileExists parameters length error, got " + args.size + " parameters");
                        }
                        // The Boolean or other value from qcFileExists goes straight back to the
                        // script side; ids 12 and 13 follow the same pattern of one string in and
                        // one value out.
                        return@registerUTSMethod qcFileExists(args[0 ] as String)
                    }
                    if (numberEquals(methodId, 12)) {
                        if (args.size != 1) {
                            throw UTSError("qcDeleteFile parameters length error, got " + args.size + " parameters");
                        }
                        return@registerUTSMethod qcDeleteFile(args[0 ] as String)
                    }
                    if (numberEquals(methodId, 13)) {
                        if (args.size != 1) {
                            throw UTSError("qcMkdirWritable parameters length error, got " + args.size + " parameters");
                        }
                        return@registerUTSMethod qcMkdirWritable(args[0 ] as String)
                    }
                    if (numberEquals(methodId, 14)) {
                        if (args.size != 0) {
                            throw UTSError("AppHookProxy.constructor parameters length error, got " + args.size + " parameters");
                        }
                        // Each call creates a new AppHookProxy, and the bridge's return value is
                        // what the script side receives for it; id 15 expects that same instance
                        // as its args[0].
                        return@registerUTSMethod UTSBridge.registerJavaScriptClassInstance(AppHookProxy())
                    }
                    if (numberEquals(methodId, 15)) {
                        // args[0] is the instance, so only the remaining arguments are counted
                        if (args.size != 2) {
                            // Because the instance occupies args[0], a call with three entries
                            // reports "got 2 parameters".
                            throw UTSError("AppHookProxy.onCreate parameters length error, got " + (args.size - 1) + " parameters");
                        }
                        (args[0 ] as AppHookProxy).onCreate( args[1 ] as Application )
                        return@registerUTSMethod Unit
                    }
                    // This line is reached only when no id from 0 to 15 matched; for example,
                    // methodId 16 throws "methodId 16 not found in module qc-glasses", with the id
                    // formatted in base 10.
                    throw UTSError("methodId " + methodId.toString(10) + " not found in module qc-glasses")
                }
            )
        }
    }
}
