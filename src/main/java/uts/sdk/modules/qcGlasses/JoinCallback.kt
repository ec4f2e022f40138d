/*
 * Handles network events for joining the glasses hotspot. Each instance keeps its generation gen
 * and ignores events once stale(gen) holds. When the network is available, it tries to bind the
 * process to it, flags qcJoinApWifiBound on success, and probes reachability either way. When the
 * network is unavailable, it unregisters itself and retries after 2 s, up to the limit, and
 * otherwise reports failure.
 */
package uts.sdk.modules.qcGlasses

import android.net.ConnectivityManager
import android.net.Network
import android.util.Log

/**
 * 入网 NetworkCallback：网络可用时把进程绑定到该网络并开始可达探测；
 * 不可用时注销自身，未超过重试次数则延时重试，否则以失败结束。
 */
internal class JoinCallback(
	private val cm: ConnectivityManager,
	private val gen: Long,
) : ConnectivityManager.NetworkCallback() {
	override fun onAvailable(network: Network) {
		Log.d("qc-glasses", "join onAvailable gen=$gen attempt=$attemptCount")
		if (stale(gen)) return
		networkEstablished = true
		// 进程默认网络绑到眼镜热点（指定 network）。
		var bindReturn = false
		try {
			bindReturn = cm.bindProcessToNetwork(network)
		} catch (e: Throwable) {
			Log.d("qc-glasses", "join bindProcessToNetwork threw: $e")
		}
		// 绑定成功后打标；无论是否绑定成功都开始可达探测。
		if (bindReturn) {
			qcJoinApWifiBound = true
		}
		startReachProbe(gen, bindReturn)
	}

	override fun onUnavailable() {
		Log.d("qc-glasses", "join onUnavailable gen=$gen attempt=$attemptCount")
		if (stale(gen)) return
		unregisterSelf()
		// With attemptCount at 0, 1 or 2 a retry is scheduled. At 3 the join ends as failed.
		if (attemptCount < MAX_CONNECT_TIME) {
			retryTask = Runnable {
				retryTask = null
				if (!stale(gen)) {
					connectAttempt(gen)
				}
			}
			mainHandler.postDelayed(retryTask!!, RETRY_INTERVAL_MS)
			return
		}
		finishOnce(
			gen,
			false,
			"连接请求被拒/不可用，已重试 $attemptCount 次仍未连上（面板里需点「连接」）",
		)
	}

	/** 注销自身回调并清掉模块级引用。 */
	private fun unregisterSelf() {
		synchronized(joinLock) {
			// The shared reference is cleared only while it still points at this instance, so a
			// newer callback stays registered.
			if (joinCallback === this) joinCallback = null
		}
		try {
			cmRef?.unregisterNetworkCallback(this)
		} catch (e: Throwable) {
			Log.d("qc-glasses", "joinSelfRelease threw: $e")
		}
	}
}
