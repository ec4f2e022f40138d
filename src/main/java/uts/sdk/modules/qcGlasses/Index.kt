/*
 * Android side of a glasses module: it tracks a privacy-consent flag, reads and binds the current
 * WiFi network, starts or leaves a hotspot join, and talks HTTP to the device at MEDIA_BASE for
 * the media list, thumbnails, downloads and deletes, plus local file helpers. Each media call
 * builds a URL and goes through httpGet, which runs the request on the shared pool from pool() and
 * reports exactly once through a callback, usually on a pool thread. Local paths pass through
 * resolveWritePath first. Shared mutable state is wifiBound, joinCbRef and httpPool; qcUnbindWifi
 * releases both the direct binding and the join route.
 */
package uts.sdk.modules.qcGlasses

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.util.Log

import io.dcloud.uts.*
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * QC 眼镜 · Android 原生模块。
 *
 * 覆盖：隐私 / WiFi 绑定 / 加入热点 / HTTP 媒体
 *       (清单/缩略图/下载落盘/删设备文件) / 本地文件 IO / 目录可写探测。
 */

// ============================================================
// URL / 路径常量
// ============================================================
/**
 * The glasses' address; the system property qc.glasses.host points it (and QcWifiJoiner's
 * reachability probe) elsewhere, such as at this machine.
 */
val GLASSES_HOST: String = System.getProperty("qc.glasses.host", "192.168.169.1")
val MEDIA_BASE: String = "http://" + GLASSES_HOST
/**
 * Both paths are appended to MEDIA_BASE; the thumbnail prefix ends in "file=", so callers append
 * the file name as given, with no encoding.
 */
val MEDIA_LIST_PATH: String = "/app/getfilelist"
val MEDIA_THUMB_PREFIX: String = "/app/getthumbnail?file="

// ============================================================
// 隐私同意：除 UTSAndroid 外，另存一份到 SharedPreferences
// ============================================================
/** The answer that AppHookProxy.onCreate last read; the glasses SDK is initialised only when true. */
var privacyAgree: Boolean = false

val qcPrivacyAgree: () -> Boolean = {
    UTSAndroid.isPrivacyAgree() || privacyPersisted()
}

/**
 * Consent is recorded twice: in UTSAndroid and under "privacy_agree" in the "qc_glasses"
 * preferences. qcPrivacyAgree returns true if either source says so. Without a context, only the
 * UTSAndroid flag is set.
 */
val qcSetPrivacyAgree: () -> Unit = {
    UTSAndroid.setPrivacyAgree(true)
    val ctx = ctxOrEmpty()
    if (ctx != null) {
        try {
            val sp: SharedPreferences =
                ctx.getSharedPreferences("qc_glasses", android.content.Context.MODE_PRIVATE)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so privacyPersisted sees true immediately.
            sp.edit().putBoolean("privacy_agree", true).apply()
        } catch (e: Throwable) {
            Log.d("qc-glasses", "qcSetPrivacyAgree persist threw: " + e)
        }
    }
    Unit
}

// ============================================================
// WiFi：当前 SSID（去掉引号；空或以 "<" 开头视为无）
// ============================================================
val qcWifiSsid: () -> String = {
    var res = ""
    val ctx = ctxOrEmpty()
    if (ctx != null) {
        try {
            val obj: Any? = ctx.getSystemService(android.content.Context.WIFI_SERVICE)
            if (obj != null) {
                val mgr = obj as WifiManager
                val info: WifiInfo? = mgr.getConnectionInfo()
                if (info != null) {
                    val raw: String = info.getSSID()
                    var s = ""
                    var i: Number = 0
                    // Every double-quote character is dropped, not just the outer pair; for
                    // example "\"QC_01\"" becomes QC_01.
                    while (i < raw.length) {
                        val c = raw.charAt(i)
                        if (c != "\"") {
                            s = s + c
                        }
                        i = i + 1
                    }
                    // An empty result, or one starting with "<" such as the platform's
                    // unknown-SSID placeholder, returns "" just like a missing context or a thrown
                    // exception.
                    if (s.length == 0 || s.startsWith("<")) {
                        res = ""
                    } else {
                        res = s
                    }
                }
            }
        } catch (e: Throwable) {
            Log.d("qc-glasses", "qcWifiSsid threw: " + e)
            res = ""
        }
    }
    res
}

// ============================================================
// WiFi 绑定：bindProcessToNetwork（默认网络为 wlan 则直接绑，否则遍历找 WiFi）
// ============================================================
var wifiBound: Boolean = false

/**
 * The callback is invoked synchronously, exactly once, on every path. The default network is bound
 * when its interface name starts with "wlan". Otherwise the first network reporting
 * TRANSPORT_WIFI that binds successfully is used. wifiBound is set only after
 * bindProcessToNetwork returns true.
 */
val qcBindWifi: ((QcPathResult) -> Unit) -> Unit = { cb ->
    val ctx = ctxOrEmpty()
    if (ctx == null) {
        cb(QcPathResult(false, "", "绑网失败：AppContext 为空"))
    } else {
        val cm: ConnectivityManager? = ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm == null) {
            cb(QcPathResult(false, "", "绑网失败：getSystemService(CONNECTIVITY_SERVICE) 返回空"))
        } else {
            // ① 当前默认网络接口为 wlan 则直接绑
            val active: Network? = cm.getActiveNetwork()
            var linkName = ""
            if (active != null) {
                val lp: LinkProperties? = cm.getLinkProperties(active)
                if (lp != null) {
                    linkName = lp.getInterfaceName() ?: ""
                }
            }
            // An active network without link properties leaves linkName "", so it falls through to
            // the scan.
            if (linkName.startsWith("wlan")) {
                val ok = cm.bindProcessToNetwork(active)
                if (ok) {
                    wifiBound = true
                    cb(QcPathResult(true, "", "已绑默认网络 " + linkName))
                } else {
                    cb(QcPathResult(false, "", "bindProcessToNetwork(默认) 返回 false"))
                }
            } else {
                // ② 遍历所有网络找 TRANSPORT_WIFI 绑
                val nets: Array<Network> = cm.getAllNetworks()
                var done = false
                var i: Number = 0
                while (i < nets.size) {
                    if (!done) {
                        val n: Network = nets[i.toInt()]
                        val caps: NetworkCapabilities? = cm.getNetworkCapabilities(n)
                        // A network whose bind returns false does not stop the loop; later
                        // candidates are still tried until one succeeds. After that, done blocks
                        // further binds. The "#" number in the message is the index in
                        // getAllNetworks.
                        if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            val ok = cm.bindProcessToNetwork(n)
                            if (ok) {
                                wifiBound = true
                                done = true
                                cb(QcPathResult(true, "", "已遍历绑定 WiFi 网络 #" + i.toString(10)))
                            }
                        }
                    }
                    i = i + 1
                }
                // Reached both when no network has the transport and when every bind attempt
                // returned false.
                if (!done) {
                    cb(QcPathResult(false, "", "未找到可绑定的 WiFi 网络（热点没连上？）"))
                }
            }
        }
    }
}

/**
 * The process binding is cleared only if this module set it through qcBindWifi.
 * qcJoinApUnbindIfBound runs on every call, even when wifiBound is false.
 */
val qcUnbindWifi: () -> Unit = {
    if (wifiBound) {
        val ctx = ctxOrEmpty()
        if (ctx != null) {
            val cm: ConnectivityManager? = ctx.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (cm != null) {
                // Passing null to bindProcessToNetwork removes the process-wide binding, so later
                // sockets follow the system default network again.
                cm.bindProcessToNetwork(null)
            }
        }
        wifiBound = false
    }
    // 同时释放 joinAp 路线的绑定
    qcJoinApUnbindIfBound()
}

// ============================================================
// 加入热点：结果经 joinBridge 分发到 joinCbRef
// ============================================================
var joinCbRef: ((QcJoinApResult) -> Unit)? = null

val joinBridge = QcJoinBridge()

/**
 * The callback is stored before qcJoinApStart runs, so a result routed through joinBridge can
 * reach it. The timeout number is converted to Long unchanged.
 */
val qcJoinAp: (String, String, Number, (QcJoinApResult) -> Unit) -> Unit = { ssid, pwd, to, cb ->
    joinCbRef = cb
    val err: String? = qcJoinApStart(ctxOrEmpty(), ssid, pwd, to.toLong(), joinBridge)
    if (err != null) {
        joinCbRef = null
        cb(QcJoinApResult(false, "", err))
    }
}

/**
 * joinCbRef is nulled before qcJoinApLeave, so the callback from qcJoinAp is no longer the target.
 */
val qcLeaveAp: () -> Unit = {
    joinCbRef = null
    qcJoinApLeave()
}

// ============================================================
// HTTP 媒体：清单 / 缩略图 / 下载落盘 / 删设备文件
// ============================================================

val HTTP_LIST_TIMEOUT_MS: Number = 15000
/**
 * The 15000 ms limit covers the list, thumbnails and deletes, and 180000 ms covers downloads.
 * httpGet uses each value as both connect and read timeout, and arms its guard 5000 ms later
 * (20000 ms for the list).
 */
val HTTP_FILE_TIMEOUT_MS: Number = 180000
val LIST_RETRY_DELAY_MS: Number = 1200
/**
 * LIST_RETRY_MAX counts retries, not attempts: up to 3 list requests in total, spaced 1200 ms
 * apart.
 */
val LIST_RETRY_MAX: Number = 2

// ---- 清单 ----
val qcGetFileList: ((QcMediaListResult) -> Unit) -> Unit = { cb -> getFileListAttempt(cb, 0) }

// ---- 缩略图（0 字节判失败）----
val qcFetchThumb: (String, String, (QcPathResult) -> Unit) -> Unit = { fileName, localPath, cb ->
    val target: String = resolveWritePath(localPath)
    val url = MEDIA_BASE + MEDIA_THUMB_PREFIX + fileName
    httpGet(url, HTTP_LIST_TIMEOUT_MS, target, { ok, body, msg ->
        Log.d("qc-glasses", "thumb cb 派发 ok=" + ok + " msg=" + msg)
        // httpGet reports ok once the stream ends, even for an empty body, so the written file
        // size decides success. File.length() is 0 for a missing file too.
        if (ok) {
            val got: Long = File(target).length()
            if (got.toInt() == 0) {
                cb(QcPathResult(false, "", msg + "；缩略图 0 字节"))
            } else {
                cb(QcPathResult(true, target, msg + "，大小 " + got + " 字节"))
            }
        } else {
            cb(QcPathResult(false, "", msg))
        }
    })
}

// ---- 下载设备文件（落盘 0 字节判失败）----
val qcSyncFile: (String, String, (QcPathResult) -> Unit) -> Unit = { fpath, localPath, cb ->
    val target: String = resolveWritePath(localPath)
    val url = MEDIA_BASE + "/" + fpath
    httpGet(url, HTTP_FILE_TIMEOUT_MS, target, { ok, body, msg ->
        if (ok) {
            // The same size check as thumbnails applies. The URL is MEDIA_BASE + "/" + fpath; for
            // example "DCIM/a.mp4" becomes MEDIA_BASE + "/DCIM/a.mp4".
            val size: Long = File(target).length()
            if (size.toInt() == 0) {
                cb(QcPathResult(false, "", msg + "；落盘 0 字节（设备回 200 空体），本笔判失败"))
            } else {
                cb(QcPathResult(true, target, msg + "，大小 " + size + " 字节"))
            }
        } else {
            cb(QcPathResult(false, "", msg))
        }
    })
}

// ---- 删设备文件（GET /app/deletefile）----
val qcDeleteDeviceFile: (String, (QcPathResult) -> Unit) -> Unit = { fpath, cb ->
    val url = MEDIA_BASE + "/app/deletefile?file=" + fpath
    httpGet(url, HTTP_LIST_TIMEOUT_MS, "", { ok, body, msg ->
        val preview: String = if (body.length > 80) body.substring(0, 80) else body
        // An empty toFile makes httpGet read the reply as text. ok reflects only HTTP 200, not the
        // body content, so the first 80 characters are logged and appended for the caller to
        // inspect.
        Log.d("qc-glasses", "deldev ok=" + ok + " fpath=" + fpath + " body=" + preview)
        cb(QcPathResult(ok, fpath, msg + (if (preview.length > 0) "；body=" + preview else "")))
    })
}

// ============================================================
// 本地文件 IO / 目录可写探测
// ============================================================
val qcFileExists: (String) -> Boolean = { fpath -> File(resolveWritePath(fpath)).exists() }

/**
 * delete() also returns false when the file does not exist, so a missing file is logged as a
 * failure.
 */
val qcDeleteFile: (String) -> Boolean = { fpath ->
    val okd = File(resolveWritePath(fpath)).delete()
    if (!okd) {
        Log.d("qc-glasses", "qcDeleteFile false: " + fpath)
    }
    okd
}

/**
 * The mkdirs() result is ignored. The directory counts as writable unless creating or deleting the
 * probe throws; the path goes through resolveWritePath first.
 */
val qcMkdirWritable: (String) -> Boolean = { dirPath ->
    var ok = true
    try {
        val d = File(resolveWritePath(dirPath))
        d.mkdirs()
        val probe = File(d.path + "/.probe")
        // If ".probe" already exists, createNewFile returns false without throwing and the check
        // still passes.
        probe.createNewFile()
        probe.delete()
    } catch (e: Throwable) {
        ok = false
        Log.d("qc-glasses", "qcMkdirWritable fail: " + dirPath + " " + e)
    }
    ok
}

// ============================================================
// 内部 helper
// ============================================================

// 读取持久化的隐私同意标记。
fun privacyPersisted(): Boolean {
    // Returns false when there is no context or the preference read throws; only a stored true
    // counts.
    var v = false
    val ctx = ctxOrEmpty()
    if (ctx != null) {
        try {
            val sp: SharedPreferences =
                ctx.getSharedPreferences("qc_glasses", android.content.Context.MODE_PRIVATE)
            v = sp.getBoolean("privacy_agree", false)
        } catch (e: Throwable) {
            Log.d("qc-glasses", "privacyPersisted threw: " + e)
            v = false
        }
    }
    return v
}

// 取 appContext
fun ctxOrEmpty(): Context? {
    return UTSAndroid.getAppContext()
}

// ---- HTTP 线程池 ----
var httpPool: ScheduledExecutorService? = null
/**
 * The pool is created on first use and shared by request tasks, timeout guards and list retries.
 * It keeps two core threads, so while two long downloads run, other tasks and guards wait in its
 * queue.
 */
fun pool(): ScheduledExecutorService? {
    if (httpPool == null) {
        httpPool = Executors.newScheduledThreadPool(2)
    }
    return httpPool
}
/**
 * Returns false only when pool() yields null. The task is wrapped in QcHttpTask before execute.
 */
fun submitHttp(task: () -> Unit): Boolean {
    val p = pool()
    if (p == null) {
        return false
    }
    p.execute(QcHttpTask(task))
    return true
}
/**
 * Used for the httpGet timeout guard and the list retry delay. The delay is converted from
 * milliseconds to Long.
 */
fun submitDelayed(task: () -> Unit, ms: Number): Boolean {
    val p = pool()
    if (p == null) {
        return false
    }
    p.schedule(QcHttpTimeout(task), ms.toLong(), TimeUnit.MILLISECONDS)
    return true
}
// ---- resolveWritePath：把 unifile:/usr/... 翻译到应用私有 files 目录 ----
fun resolveWritePath(p: String): String {
    // Only "unifile:" paths are rewritten; any other string is returned unchanged.
    var res = p
    if (res.startsWith("unifile:")) {
        var rest = res.substring(8)
        while (rest.startsWith("/")) {
            rest = rest.substring(1)
        }
        if (rest.startsWith("usr/")) {
            rest = rest.substring(4)
        } else if (rest == "usr") {
            rest = ""
        }
        // Without a context or files directory, the original "unifile:" string is returned as-is.
        val ctx = UTSAndroid.getAppContext()
        if (ctx != null) {
            val data: java.io.File? = ctx.getFilesDir()
            if (data != null) {
                val abs = data.path + "/" + rest
                // The parent directories are created here, so callers can open the result with
                // FileOutputStream directly. For a directory path such as in qcMkdirWritable, only
                // its parent is made.
                val parent = File(abs).getParentFile()
                if (parent != null) {
                    parent.mkdirs()
                }
                res = abs
            }
        }
    }
    return res
}

// ---- httpGet：toFile 非空 → 写入文件，否则读为文本。
//      另设超时守护（timeoutMs + 5000）；finished 旗标保证 done 只回调一次。----
fun httpGet(urlStr: String, timeoutMs: Number, toFile: String, done: (Boolean, String, String) -> Unit) {
    // The whole request runs on a pool thread. done receives (ok, body, message); body is filled
    // only for text reads.
    val submitted = submitHttp({
        Log.d(
            "qc-glasses",
            "http task enter toFile=" + (if (toFile.length > 0) "1" else "0")
                + " timeout=" + timeoutMs.toString(10) + " " + urlStr
        )
        // finished is set atomically before done runs. Once the guard or the request has
        // reported, the other's later finish does nothing. An exception thrown by done itself is
        // therefore swallowed by the catch below.
        val finished = AtomicBoolean(false)
        val finish: (Boolean, String, String) -> Unit = { ok, body, m ->
            if (finished.compareAndSet(false, true)) {
                Log.d("qc-glasses", "http finish ok=" + ok + " " + m)
                done(ok, body, m)
            }
        }
        // 超时守护：到点仍未完成则以超时失败回调
        val streaming = AtomicBoolean(false)
        submitDelayed({
            Log.d("qc-glasses", "http guard enter " + urlStr)
            // The guard stays scheduled after a normal finish; when it fires, finish ignores it.
            // Once the body streams, the read timeout ends a stalled transfer, so the guard lets a
            // flowing one finish; before that, the later real result is dropped.
            if (!streaming.get()) finish(false, "", "HTTP 超时 " + timeoutMs.toString(10) + "ms：" + urlStr)
        }, timeoutMs + 5000)
        var conn: HttpURLConnection? = null
        try {
            val u = URL(urlStr)
            conn = u.openConnection() as HttpURLConnection
            conn.setConnectTimeout(timeoutMs.toInt())
            conn.setReadTimeout(timeoutMs.toInt())
            conn.setInstanceFollowRedirects(true)
            conn.connect()
            val code = conn.getResponseCode()
            // Any status other than 200, redirects included once followed, is a failure with the
            // code in the message.
            if (code != 200) {
                finish(false, "", "HTTP " + code + "：" + urlStr)
            } else {
                val inp = conn.getInputStream()
                streaming.set(true)
                if (toFile.length > 0) {
                    finish(true, "", readInpToFile(inp, toFile))
                } else {
                    val body = readInpToText(inp)
                    finish(true, body, "body " + body.length.toString(10) + " 字符")
                }
            }
        } catch (e: Throwable) {
            // Every exception gets the "HTTP 异常：" prefix. This includes connect or read timeouts
            // from HttpURLConnection and file-write errors. getFileListAttempt keys its retries on
            // this prefix, so the two strings must stay in sync.
            finish(false, "", "HTTP 异常：" + e)
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect()
                }
            } catch (e2: Throwable) {
            }
        }
    })
    // When the pool is unavailable, done is called synchronously on the caller's thread.
    if (!submitted) {
        done(false, "", "HTTP 线程池不可用")
    }
}

// ---- readInpToFile：输入流写入文件；0 字节由调用方判断 ----
fun readInpToFile(inp: InputStream, toFile: String): String {
    // FileOutputStream creates or truncates the target. The input stream is not closed here;
    // conn.disconnect() in httpGet releases it.
    val out = FileOutputStream(toFile)
    try {
        val bin = BufferedInputStream(inp)
        val buf = ByteArray(65536)
        var n = bin.read(buf)
        // read returns -1 at end of stream, and returns 0 only for a zero-length buffer, so n > 0
        // ends the loop at end of data.
        while (n > 0) {
            out.write(buf, 0, n)
            n = bin.read(buf)
        }
    } finally {
        out.close()
    }
    return "已写入 " + toFile
}
// ---- readInpToText：toFile 为空时读为 UTF-8 文本 ----
fun readInpToText(inp: InputStream): String {
    val sb = ByteArrayOutputStream()
    try {
        val bin = BufferedInputStream(inp)
        val buf = ByteArray(65536)
        var n = bin.read(buf)
        while (n > 0) {
            sb.write(buf, 0, n)
            n = bin.read(buf)
        }
    } finally {
        sb.close()
    }
    // All bytes are collected before decoding, so a multibyte UTF-8 character split across two 64
    // KiB reads decodes correctly.
    return String(sb.toByteArray(), StandardCharsets.UTF_8)
}

// ---- extractRows：从多种信封形态中取出条目数组（data 数组 / info 数组 / info 内 JSON 字符串），取不到返回 null ----
fun extractRows(obj: UTSJSONObject, from: String): UTSArray<UTSJSONObject>? {
    // The search order is a data array, then an info array, then info as a JSON string. A string
    // holding an array is returned directly. A string holding an object is searched again with the
    // same rules; for example {"info":"{\"data\":[...]}"} logs "top.info.data". A non-array data
    // falls through to info. Elements are cast to UTSJSONObject without checking.
    val d: Any? = obj.get("data")
    if (d != null && UTSArray.isArray(d)) {
        Log.d("qc-glasses", "list 信封命中 " + from + ".data")
        return (d as UTSArray<UTSJSONObject>)
    }
    val i = obj.get("info")
    if (i == null) {
        return null
    }
    if (UTSArray.isArray(i)) {
        Log.d("qc-glasses", "list 信封命中 " + from + ".info 数组")
        return (i as UTSArray<UTSJSONObject>)
    }
    if (UTSAndroid.`typeof`(i) == "string") {
        val parsed = JSON.parse(i as String)
        if (parsed != null && UTSArray.isArray(parsed)) {
            Log.d("qc-glasses", "list 信封命中 " + from + ".info 字符串内数组")
            return (parsed as UTSArray<UTSJSONObject>)
        }
        if (parsed != null) {
            return extractRows(parsed as UTSJSONObject, from + ".info")
        }
    }
    return null
}

// ---- parseFileList：解析清单 body → QcMediaItem[]（null 表示解析失败，空数组表示清单为空）----
//      顶层条目两种形态：文件夹 {files[]} 与平铺 {fpath,name,size,time,timecode}。
//      files 条目无 timecode：date 填 0；name 取 fpath 末段。
fun parseFileList(body: String): UTSArray<QcMediaItem>? {
    // null means no row array was found. An empty array means rows were found, but every row was
    // skipped or held no files.
    var res: UTSArray<QcMediaItem>? = null
    val out = UTSArray<QcMediaItem>()
    // A body that parses to null gives null, the same as a missing envelope.
    val rootObj: UTSJSONObject? = JSON.parse(body) as UTSJSONObject?
    if (rootObj == null) {
        res = null
    } else {
    val rows: UTSArray<UTSJSONObject>? = extractRows(rootObj, "top")
    if (rows == null) {
        res = null
    } else {
    var i: Number = 0
    while (i < rows.length) {
        val row = rows[i]
        val filesVal = row.get("files")
        // A row whose "files" is absent or not an array is read in the flat form.
        if (filesVal != null && UTSArray.isArray(filesVal)) {
            // 文件夹形态 {files[]}：name 为完整 fpath，取末段作文件名
            val files = filesVal as UTSArray<*>
            var j: Number = 0
            while (j < files.length) {
                val entry = files[j] as UTSJSONObject
                // In folder entries, "name" holds the full path and becomes fpath. Entries with an
                // empty or missing name are skipped.
                val fpathRaw: Any? = entry.get("name") ?: ""
                val fpath = fpathRaw as String
                if (fpath.length == 0) {
                    j = j + 1
                    continue
                }
                var name = fpath
                // Example: "DCIM/Movie/a.mp4" gives "a.mp4". A name without "/" is kept whole.
                val sl: Number = fpath.lastIndexOf("/")
                if (sl >= 0) {
                    name = fpath.substring((sl + 1).toInt())
                }
                val sizeRaw: Any? = entry.get("size") ?: 0
                val size = (sizeRaw as Number).toInt()
                val tmVal: Any? = entry.get("createtimestr") ?: ""
                val tag: String = tmVal as String
                // Folder entries carry "createtimestr" as the tag but no numeric time, so date is
                // always 0.
                val date: Number = 0
                val item = QcMediaItem(fpath, name, size, tag, date)
                out.push(item)
                    j = j + 1
                }
            } else {
            // 平铺形态：{fpath,name,size,time,timecode}
            val fpathRaw: Any? = row.get("fpath") ?: ""
            val fpath: String = fpathRaw as String
            val nameRaw: Any? = row.get("name") ?: ""
            val name: String = nameRaw as String
            val sizeRaw: Any? = row.get("size") ?: 0
            val size = (sizeRaw as Number).toInt()
            val tmVal: Any? = row.get("time") ?: ""
            val tag: String = tmVal as String
            val dtVal: Any? = row.get("timecode") ?: 0
            val date = (dtVal as Number).toInt()
            val item = QcMediaItem(fpath, name, size, tag, date)
            // Flat rows are kept only when fpath is non-empty. A missing name, size or time
            // defaults to "", 0 or "".
            if (item.fpath.length > 0) {
                out.push(item)
            }
        }
        i = i + 1
    }
        res = out
    }
}
    return res
}

// ---- getFileListAttempt：GET 清单 → parseFileList。连接异常时延迟 LIST_RETRY_DELAY_MS 重试，
//      最多 LIST_RETRY_MAX 次；其余情况回调 cb 一次。----
fun getFileListAttempt(cb: (QcMediaListResult) -> Unit, retries: Number) {
    // retries counts earlier attempts. Each call issues one GET, and cb is called exactly once per
    // chain unless a retry is scheduled instead.
    val url = MEDIA_BASE + MEDIA_LIST_PATH
    httpGet(url, HTTP_LIST_TIMEOUT_MS, "", { ok, body, msg ->
        Log.d("qc-glasses", "list cb r" + retries.toString(10) + " ok=" + ok + " msg=" + msg)
        // Example: attempts 0 and 1 throw, so retries 1 and 2 are scheduled 1200 ms apart. If
        // attempt 2 also throws, 2 < 2 fails and cb reports "已重试2次". Guard timeouts and non-200
        // codes have other prefixes and fail at once.
        if (!ok && retries < LIST_RETRY_MAX && msg.startsWith("HTTP 异常")) {
            // 仅连接异常重试；超时与非 200 不重试。
            val rn = retries + 1
            submitDelayed({ getFileListAttempt(cb, rn) }, LIST_RETRY_DELAY_MS)
        } else if (!ok) {
            cb(QcMediaListResult(false, UTSArray<QcMediaItem>(), msg + (if (retries > 0) "；已重试" + retries.toString(10) + "次" else "")))
        } else {
            // A row field of another type makes parseFileList's cast throw: a parse failure too.
            val outList = try { parseFileList(body) } catch (e: Throwable) { null }
            // Both an empty list and a parse failure give zero items in the callback. Only the ok
            // flag and the message tell them apart.
            if (outList != null && outList.length == 0) {
                // 空清单 ≠ 解析失败：按成功、条目为空回调
                Log.d("qc-glasses", "list 空清单（解析成功，条目 0）body 长=" + body.length.toString(10))
                cb(QcMediaListResult(true, UTSArray<QcMediaItem>(), "清单为空（设备已删空）"))
            } else if (outList == null) {
                // 解析失败：回调带 body 前 160 字，并按每 400 字分段写日志
                var head = body
                if (head.length > 160) {
                    head = body.substring(0, 160)
                }
                // Chunks step by 400 and the last is cut at the body length; for example 900
                // characters log [0,400), [400,800) and [800,900).
                var bo: Number = 0
                while (bo < body.length) {
                    var hi = bo + 400
                    if (hi >= body.length) {
                        hi = body.length
                    }
                    Log.d("qc-glasses", "list body[" + bo.toString(10) + "]=" + body.substring(bo.toInt(), hi.toInt()))
                    bo = hi
                }
                cb(QcMediaListResult(false, UTSArray<QcMediaItem>(), "清单未解析出条目；body 头=" + head))
            } else {
                cb(QcMediaListResult(true, outList, "N=" + outList.length.toString(10) + "；" + msg))
            }
        }
    })
}
