/*
 * Joins a Wi-Fi access point by SSID and passphrase, then reports a single result through a
 * QcJoinApCallback. qcJoinApStart resets the shared top-level state, bumps currentGen and arms a
 * deadline. It then runs scanTick about once a second until the target shows up in scan results,
 * scans keep failing, or the rounds run out. connectAttempt then calls requestNetwork with a
 * JoinCallback, and a background TCP probe confirms the gateway answers. Every delayed task and
 * the probe capture their gen and check stale, while finishOnce and the deadline set joinDone
 * under joinLock, so only one result is ever delivered.
 */
package uts.sdk.modules.qcGlasses

import android.content.Context
import android.net.ConnectivityManager
import android.net.MacAddress
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.net.InetSocketAddress
import java.net.Socket

/**
 * 加入眼镜 AP：先过扫描闸定位目标热点（startScan ≥15s 节流、连续失败 3 次或 20 轮未见即直连），
 * 再 `requestNetwork + specifier（API 33+ 带 BSSID）`，探测网关 `192.168.169.1:80` 可达后回成功；
 * 超时回 `false`。多次 join 仅最后一次生效（`currentGen` 丢弃旧回调与闭包）。
 */
private var contextRef: Context? = null
internal var cmRef: ConnectivityManager? = null
private var activeCb: QcJoinApCallback? = null
private var targetSsid = ""
private var targetPwd = ""
internal var attemptCount = 0
/**
 * Null means the scan gate found nothing; an empty string means the SSID matched but the result
 * carried no BSSID.
 */
private var targetBssid: String? = null
private var scanRound = 0
private var lastScanTriggerMs = 0L
private var consecutiveScanStartFail = 0
internal val mainHandler = Handler(Looper.getMainLooper())
private var deadlineTask: Runnable? = null
internal var retryTask: Runnable? = null
private var scanTask: Runnable? = null

internal val joinLock = Any()
internal var joinCallback: JoinCallback? = null
@Volatile
private var currentGen = 0L
@Volatile
private var joinDone = true
@Volatile
internal var networkEstablished = false

@Volatile
var qcJoinApWifiBound = false
  internal set

// AP 网关可达性探测目标。
private val AP_HOST = GLASSES_HOST
private const val AP_PORT = 80
private const val PROBE_TIMEOUT_MS = 1500
internal const val MAX_CONNECT_TIME = 3
private const val MAX_SCAN_WAIT_COUNT = 20
internal const val RETRY_INTERVAL_MS = 2000L
private const val SCAN_WAIT_INTERVAL_MS = 1000L
private const val MIN_SCAN_TRIGGER_INTERVAL_MS = 15000L
private const val MAX_CONSECUTIVE_SCAN_START_FAILURE = 3
private const val MIN_CONNECT_AFTER_SCAN_MS = 2000L
private const val MAX_SCAN_RESULT_AGE_MS = 10000L

/**
 * A generation becomes stale once any finish path sets joinDone or a newer qcJoinApStart bumps
 * currentGen.
 */
internal fun stale(gen: Long): Boolean = joinDone || gen != currentGen

@Synchronized
fun qcJoinApStart(
  context: Context?,
  ssid: String,
  password: String,
  timeoutMs: Long,
  cb: QcJoinApCallback,
): String? {
  // Runs before validation, so even a rejected call cancels the previous join's timers, request
  // and probe; that earlier join gets no result from here.
  joinDone = true
  releaseLocked()
  val ctx = context ?: return "连热点失败：AppContext 为空"
  val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    ?: return "连热点失败：getSystemService(CONNECTIVITY_SERVICE) 返回空"
  if (Build.VERSION.SDK_INT < 29) {
    return "连热点失败：WifiNetworkSpecifier 需 Android 10+（当前 SDK ${Build.VERSION.SDK_INT}）"
  }
  if (ssid.isEmpty()) {
    return "连热点失败：空 SSID（qcOpenAp 未回热点名）"
  }
  // Only bumped after validation passes, so a rejected call leaves the running generation number
  // unchanged.
  currentGen++
  val gen = currentGen

  contextRef = ctx
  cmRef = cm
  activeCb = cb
  targetSsid = ssid
  targetPwd = password
  attemptCount = 0
  targetBssid = null
  scanRound = 0
  lastScanTriggerMs = 0L
  consecutiveScanStartFail = 0
  joinDone = false
  networkEstablished = false

  // Claims the result slot the same way finishOnce does; if networkEstablished was set but the
  // probe never got through, the message blames the gateway rather than a plain timeout.
  val deadline = Runnable {
    deadlineTask = null
    val first = synchronized(joinLock) {
      if (!joinDone && gen == currentGen) {
        joinDone = true
        true
      } else {
        false
      }
    }
    if (first) {
      releaseLocked()
      val msg = if (networkEstablished) {
        "已连上热点但网关 $AP_HOST:$AP_PORT 不可达（可能连到同名假热点或 DHCP 未就绪）"
      } else {
        "连热点超时 ${timeoutMs}ms（系统面板未确认或热点不可见）"
      }
      activeCb?.onResult(false, "", msg)
    }
  }
  deadlineTask = deadline
  mainHandler.postDelayed(deadline, timeoutMs)

  Log.d("qc-glasses", "qcJoinAp requested ssid=$ssid timeoutMs=$timeoutMs（先过扫描闸）")

  // The first tick runs after SCAN_WAIT_INTERVAL_MS; a null return means the join was accepted and
  // the outcome arrives through cb.
  postScanTick(gen)
  return null
}

private fun postScanTick(gen: Long) {
  val tick = Runnable {
    scanTask = null
    scanTick(gen)
  }
  scanTask = tick
  mainHandler.postDelayed(tick, SCAN_WAIT_INTERVAL_MS)
}

private fun scanTick(gen: Long) {
  if (stale(gen)) return
  val w = contextRef?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
  if (w == null) {
    connectAttempt(gen)
    return
  }
  val nowMs = SystemClock.elapsedRealtime()
  // lastScanTriggerMs starts at 0, so the first tick normally triggers a scan, and with 1 s ticks
  // the next trigger comes about 15 ticks later; scanning stops after three failed starts.
  if (nowMs - lastScanTriggerMs >= MIN_SCAN_TRIGGER_INTERVAL_MS && consecutiveScanStartFail < MAX_CONSECUTIVE_SCAN_START_FAILURE) {
    lastScanTriggerMs = nowMs
    val started = try {
      @Suppress("DEPRECATION")
      w.startScan()
    } catch (e: Throwable) {
      Log.d("qc-glasses", "startScan threw: $e")
      false
    }
    // An exception from startScan counts as a failed start too.
    if (!started) consecutiveScanStartFail++
  }
  if (consecutiveScanStartFail >= MAX_CONSECUTIVE_SCAN_START_FAILURE) {
    Log.d("qc-glasses", "扫描闸放弃：startScan 连续失败 ${consecutiveScanStartFail} 次，直连不带 BSSID")
    connectAttempt(gen)
    return
  }
  // Cached results are checked on every tick, even when this tick started no scan.
  val bssid = findTargetInScanResults(w)
  // An empty BSSID still ends the gate; applyBssid later skips it.
  if (bssid != null) {
    targetBssid = bssid
    Log.d("qc-glasses", "扫描闸命中 gen=$gen bssid=${bssid.ifEmpty { "(无)" }}，2000ms 后 join")
    val joinTask = Runnable {
      scanTask = null
      if (!stale(gen)) connectAttempt(gen)
    }
    scanTask = joinTask
    // The task is kept in scanTask so releaseTimers can cancel it during the wait.
    mainHandler.postDelayed(joinTask, MIN_CONNECT_AFTER_SCAN_MS)
    return
  }
  // After 20 unmatched rounds, roughly 20 s at 1 s ticks, the request goes out with targetBssid
  // still null.
  scanRound++
  if (scanRound >= MAX_SCAN_WAIT_COUNT) {
    Log.d("qc-glasses", "扫描闸 ${scanRound} 轮未见目标（AP 可能未广播），盲发 join gen=$gen")
    connectAttempt(gen)
    return
  }
  postScanTick(gen)
}

private fun findTargetInScanResults(w: WifiManager): String? {
  return try {
    val nowMs = SystemClock.elapsedRealtime()
    for (r in w.scanResults) {
      val ssid = (r.SSID ?: "").replace("\"", "")
      // The first entry whose de-quoted SSID equals the target and passes the age check wins, even
      // if later entries also match.
      if (ssid == targetSsid && (nowMs - r.timestamp / 1000) <= MAX_SCAN_RESULT_AGE_MS) {
        return r.BSSID ?: ""
      }
    }
    null
  } catch (e: Throwable) {
    Log.d("qc-glasses", "scanResults threw: $e")
    null
  }
}

internal fun connectAttempt(gen: Long) {
  if (stale(gen)) return
  // Counted before anything else, so each retry uses up one of the MAX_CONNECT_TIME tries.
  attemptCount++

  val cm = cmRef ?: return
  val specBuilder = WifiNetworkSpecifier.Builder()
    .setSsid(targetSsid)
    .setWpa2Passphrase(targetPwd)
  applyBssid(specBuilder)

  val request = NetworkRequest.Builder()
    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    .setNetworkSpecifier(specBuilder.build())
    .build()

  val cb = JoinCallback(cm, gen)
  // Stored under joinLock before requestNetwork, so releaseLocked can unregister a request that is
  // still pending.
  synchronized(joinLock) { joinCallback = cb }
  try {
    cm.requestNetwork(request, cb)
  } catch (e: Throwable) {
    // Cleared only if no newer callback has replaced it.
    synchronized(joinLock) { if (joinCallback === cb) joinCallback = null }
    // The first and second exceptions each schedule a retry 2 s later; the third one ends the join
    // through finishOnce with a failure.
    if (attemptCount < MAX_CONNECT_TIME && !stale(gen)) {
      Log.d("qc-glasses", "requestNetwork 异常第 $attemptCount 次，2s 后重试: $e")
      val retry = Runnable {
        retryTask = null
        if (!stale(gen)) connectAttempt(gen)
      }
      retryTask = retry
      mainHandler.postDelayed(retry, RETRY_INTERVAL_MS)
      return
    }
    finishOnce(gen, false, "连热点失败：requestNetwork 异常 $e")
    return
  }
  Log.d("qc-glasses", "join 第 $attemptCount/$MAX_CONNECT_TIME 腿已发出 gen=$gen")
}

/** 扫描闸命中带上 BSSID（API 33+）；<33 走 SSID+密码，扫描闸无 BSSID 时天然省略。 */
private fun applyBssid(builder: WifiNetworkSpecifier.Builder) {
  val bssid = targetBssid ?: return
  if (bssid.isEmpty()) return
  if (Build.VERSION.SDK_INT < 33) return
  try {
    val mac = MacAddress.fromString(bssid)
    // setBssid is looked up by reflection; if it is missing or throws, the specifier keeps only
    // the SSID and passphrase.
    val method = WifiNetworkSpecifier.Builder::class.java.getMethod("setBssid", MacAddress::class.java)
    method.invoke(builder, mac)
    Log.d("qc-glasses", "specifier 带上 BSSID $bssid")
  } catch (e: Throwable) {
    Log.d("qc-glasses", "applyBssid skipped: $e")
  }
}

/** 后台线程反复探测网关，可达后回主线程收口；本代失效即停。 */
internal fun startReachProbe(gen: Long, bound: Boolean) {
  // A connect-then-close to AP_HOST:AP_PORT within PROBE_TIMEOUT_MS counts as reachable; any
  // exception counts as a miss, followed by a 300 ms pause.
  Thread {
    while (!stale(gen)) {
      val ok = try {
        val s = Socket()
        try {
          s.connect(InetSocketAddress(AP_HOST, AP_PORT), PROBE_TIMEOUT_MS)
        } finally {
          try { s.close() } catch (e: Throwable) { }
        }
        true
      } catch (e: Throwable) {
        false
      }
      if (ok) {
        Log.d("qc-glasses", "AP 网关可达 gen=$gen bound=$bound")
        mainHandler.post { finishConnected(gen, bound) }
        return@Thread
      }
      try { Thread.sleep(300L) } catch (e: InterruptedException) { return@Thread }
    }
  }.start()
}

private fun finishConnected(gen: Long, bound: Boolean) {
  val actualSsid = readTargetSsidFromConnection()
  // bound only changes the wording; success is reported either way.
  finishOnce(gen, true, (if (bound) "已连并绑网+热点可达" else "已连但 bindProcessToNetwork 返回 false（探测已通，走默认路由）") + (if (actualSsid.isNotEmpty()) "：$actualSsid" else ""))
}

private fun readTargetSsidFromConnection(): String {
  return try {
    val w = contextRef?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
    val s = (w?.connectionInfo?.ssid ?: "").replace("\"", "")
    // Only an SSID starting with that prefix is returned; any other SSID yields an empty string.
    if (s.startsWith("DH-TwI-")) s else ""
  } catch (e: Throwable) {
    Log.d("qc-glasses", "join readSsid threw: $e")
    ""
  }
}

/** 唯一收口（原子置 joinDone）。成功只清计时器；失败再注销网络请求。 */
internal fun finishOnce(gen: Long, ok: Boolean, msg: String) {
  // A stale gen returns silently, so a late probe or callback cannot report a second result.
  val first = synchronized(joinLock) {
    if (!joinDone && gen == currentGen) {
      joinDone = true
      true
    } else {
      false
    }
  }
  if (first) {
    // On success the network request stays registered so the joined network is kept; on failure it
    // is unregistered.
    if (ok) releaseTimers() else releaseLocked()
    // Success passes the filtered connection SSID to the callback; failure passes an empty string.
    val back = if (ok) readTargetSsidFromConnection() else ""
    activeCb?.onResult(ok, back, msg)
  }
}

/** 取消在跑的 join，并释放计时器与网络请求；不解除进程绑定。 */
@Synchronized
fun qcJoinApLeave() {
  Log.d("qc-glasses", "qcJoinApLeave caller", Throwable("join-leave"))
  // Ends the current generation so pending tasks and the probe stop, without sending activeCb any
  // result.
  if (!joinDone || joinCallback != null) {
    joinDone = true
  }
  releaseLocked()
}

/** 若已绑网则解除进程绑定并清标志。 */
@Synchronized
fun qcJoinApUnbindIfBound() {
  if (!qcJoinApWifiBound) return
  // Cleared before the call, so the flag stays false even if unbinding throws.
  qcJoinApWifiBound = false
  try {
    cmRef?.bindProcessToNetwork(null)
  } catch (e: Throwable) {
    Log.d("qc-glasses", "join unbind threw: $e")
  }
}

private fun releaseTimers() {
  // The probe thread is not touched here; it stops on its own through stale.
  deadlineTask?.let { mainHandler.removeCallbacks(it) }
  deadlineTask = null
  retryTask?.let { mainHandler.removeCallbacks(it) }
  retryTask = null
  scanTask?.let { mainHandler.removeCallbacks(it) }
  scanTask = null
}

private fun releaseLocked() {
  Log.d("qc-glasses", "releaseLocked caller", Throwable("join-release"))

  releaseTimers()
  // The field is nulled before unregistering, so a repeated release does nothing; unregister
  // errors are only logged.
  joinCallback?.let {
    joinCallback = null
    try {
      cmRef?.unregisterNetworkCallback(it)
    } catch (e: Throwable) {
      Log.d("qc-glasses", "joinReleaseRequest threw: $e")
    }
  }
}
