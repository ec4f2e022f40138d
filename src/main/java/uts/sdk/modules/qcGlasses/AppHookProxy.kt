/*
 * Initializes the glasses BLE SDK when the application starts, but only after the user has agreed
 * to the privacy terms. The answer is stored in privacyAgree before anything else happens. The SDK
 * singletons are created, and the application context is handed to them. Any failure is logged and
 * not rethrown.
 */
package uts.sdk.modules.qcGlasses

import android.app.Application
import android.util.Log
import com.pridalia.ble.base.bluetooth.BleBaseControl
import com.pridalia.ble.base.bluetooth.BleOperateManager
import com.pridalia.ble.base.communication.LargeDataHandler
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSAndroidHookProxy

/**
 * Application 级钩子：用户已同意隐私时初始化眼镜 SDK。
 */
open class AppHookProxy : UTSAndroidHookProxy {
    override fun onCreate(application: Application) {
        Log.d("AppHookProxy", "qc-glasses AppHookProxy onCreate")
        // 未同意隐私时不调用 SDK 的单例/初始化。
        privacyAgree = UTSAndroid.isPrivacyAgree()
        if (!privacyAgree) {
            Log.d("AppHookProxy", "qc-glasses isPrivacyAgree=false，跳过 SDK 初始化")
            return
        }
        try {
            LargeDataHandler.getInstance()
            // The application-taking getInstance runs before the following no-argument getInstance
            // calls on the same manager.
            BleOperateManager.getInstance(application)
            BleOperateManager.getInstance().setApplication(application)
            BleOperateManager.getInstance().init()
            BleBaseControl.getInstance(application).setmContext(application)
            Log.d("AppHookProxy", "qc-glasses SDK init done")
        } catch (e: Throwable) {
            Log.e("AppHookProxy", "qc-glasses SDK init failed: $e")
        }
    }
}
