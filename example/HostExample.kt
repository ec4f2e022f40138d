/*
 * The host example: it does the uni-app runtime's part and no more. It sets the app context in
 * UTSAndroid, registers both modules' methods, and then runs the steps of a calls file: calls to
 * the modules through UTSBridge by module name and methodId, the device side (see Device), time
 * passing, and a firmware update over Wi-Fi Direct. A callback argument prints what it is called
 * with. It runs under Robolectric, Android's host here:
 *   mvn -q -DskipTests process-test-classes exec:exec -Dcalls=example/calls.json
 */
package example

import android.net.wifi.p2p.WifiP2pDevice
import com.pridalia.ble.base.communication.LargeDataHandler
import com.pridalia.wifi.WiFiOTAControl
import io.dcloud.uts.ArrayBuffer
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSBridge
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.generated.module.UtsSdkModulesQcGlassesAutoRegister
import io.dcloud.uts.generated.module.UtsSdkModulesUniBluetoothAutoRegister
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.lang.reflect.Modifier
import java.nio.ByteBuffer
import kotlin.system.exitProcess

object HostExample {
    @JvmStatic
    fun main(args: Array<String>) {
        // The calls path travels as a system property because JUnitCore creates HostRun itself,
        // and HostRun.run reads "host.calls"; with no argument the path is example/calls.json.
        System.setProperty("host.calls", args.firstOrNull() ?: "example/calls.json")
        // Running through JUnit puts HostRun under RobolectricTestRunner, so the Android classes
        // and GlassesP2pShadow are in place for every step.
        val result = JUnitCore.runClasses(HostRun::class.java)
        result.failures.forEach { println("host failed: ${it.trace}") }
        // The exit status is 0 only when every test passed; exitProcess also ends any threads the
        // modules left running.
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    /** What the runtime does at start: the app context, then each module's registration. */
    fun start() {
        // The context is set before the modules register, so it is in place before any step of the
        // calls file runs.
        UTSAndroid.setAppContext(Device.app)
        listOf(UtsSdkModulesUniBluetoothAutoRegister, UtsSdkModulesQcGlassesAutoRegister).forEach {
            it.registerMethods()
            it.registerComponents()
        }
    }

    /** A callback that prints each call as "[name] value". */
    fun printer(name: String) = UTSCallback { values -> println("[$name] " + values.joinToString(" ") { render(it).toString() }) }

    /** A value as JSON: a result object's fields, a list, a buffer as hex, text or a number as it is. */
    fun render(value: Any?): Any? = when (value) {
        // Unit renders as JSON null, so a callback called with a Unit value prints "null".
        null, Unit -> JSONObject.NULL
        is String, is Number, is Boolean -> value
        is ArrayBuffer -> hex(value.byteBuffer)
        is Collection<*> -> JSONArray().apply { value.forEach { put(render(it)) } }
        is Map<*, *> -> JSONObject().apply { value.forEach { (k, v) -> put(k.toString(), render(v)) } }
        else -> JSONObject().apply {
            // The walk goes from the object's class up through its superclasses and stops at the
            // first class whose name starts with "java.", so fields of the JDK's own classes are
            // never listed; a subclass field comes first and the has check keeps it over a
            // superclass field of the same name.
            var type: Class<*>? = value.javaClass
            while (type != null && !type.name.startsWith("java.")) {
                type.declaredFields.filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }.forEach {
                    it.isAccessible = true
                    val fieldValue = render(it.get(value))
                    // For a UTSJSONObject this returns from render itself, through the inline
                    // lambdas, with the rendering of its "values" field, so such an object prints
                    // as its contents rather than as its fields.
                    if (it.name == "values" && value is UTSJSONObject) return fieldValue else if (!has(it.name)) put(it.name, fieldValue)
                }
                type = type.superclass
            }
        }
    }

    /**
     * The duplicate's clear sets position 0 and limit to capacity, so the whole buffer is printed
     * whatever the original's position and limit, and the original is not moved; bytes 0x0a 0xff
     * give "0aff".
     */
    private fun hex(buffer: ByteBuffer): String = buffer.duplicate().let { b -> b.clear(); ByteArray(b.remaining()).also { b.get(it) } }
        .joinToString("") { "%02x".format(it) }

    /**
     * Two hex digits make one byte: "0aff" gives [10, -1]. An empty string gives an empty array,
     * which is what a characteristic without "value" gets from optString.
     */
    fun bytes(hex: String): ByteArray = hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /** A calls-file argument as the script side hands it over. */
    fun argument(value: Any?, saved: Map<String, Any?>): Any? = when {
        // JSONObject.NULL is not a JSONObject, so without this check it would fall through to the
        // next case unchanged instead of becoming Kotlin null.
        value == JSONObject.NULL -> null
        value is JSONArray -> UTSArray<Any?>().apply { for (i in 0 until value.length()) push(argument(value.get(i), saved)) }
        value !is JSONObject -> value
        // The marker keys are tested in this order, so an object with both "$callback" and
        // "$buffer" becomes a callback; an object with none of them becomes a UTSJSONObject whose
        // values are converted the same way.
        value.has("\$callback") -> printer(value.getString("\$callback"))
        value.has("\$buffer") -> ArrayBuffer(ByteBuffer.wrap(bytes(value.getString("\$buffer"))))
        value.has("\$app") -> Device.app
        // A name that no earlier step saved gives null.
        value.has("\$saved") -> saved[value.getString("\$saved")]
        else -> UTSJSONObject().apply { value.keys().forEach { this[it] = argument(value.get(it), saved) } }
    }

    /**
     * Steps run in file order: a step with "call" goes to a module, one with "wait" lets time
     * pass, and any other step is a device step keyed by "device".
     */
    fun run(steps: JSONArray) {
        // The saved values live for one run, so "$saved" can only see results saved by earlier
        // steps.
        val saved = HashMap<String, Any?>()
        for (i in 0 until steps.length()) {
            val step = steps.getJSONObject(i)
            when {
                step.has("call") -> {
                    val args = step.optJSONArray("args") ?: JSONArray()
                    // Arguments are converted just before their own call, so each callback printer
                    // and buffer is new for that step.
                    val values = Array(args.length()) { argument(args.get(it), saved) }
                    val result = try {
                        UTSBridge.callUTSMethod(step.getString("call"), step.getInt("methodId"), values)
                    } catch (e: Exception) {
                        // A throwing call is printed with its module and methodId and becomes
                        // Unit, so the run goes on with the next step and a "save" on it stores
                        // Unit.
                        println("[${step.getString("call")}#${step.getInt("methodId")} threw] ${e.message}")
                        Unit
                    }
                    if (step.has("save")) saved[step.getString("save")] = result
                    // Unit results, from methods that return nothing or from a call that threw,
                    // print nothing here.
                    if (result != Unit) println("[${step.getString("call")}#${step.getInt("methodId")}] ${render(result)}")
                }
                // The time is let pass in 20 ms slices on the main looper, with pending access
                // point joins answered in each slice.
                step.has("wait") -> Device.wait(step.getLong("wait"))
                else -> device(step)
            }
        }
    }

    private fun device(step: JSONObject) {
        // An unknown device name is printed and skipped rather than thrown, so later steps still
        // run.
        when (step.getString("device")) {
            "phone" -> Device.phone()
            "privacy" -> UTSAndroid.setPrivacyAgree(step.getBoolean("agree"))
            "deny" -> Device.deny(step.getString("permission"))
            "bluetoothLe" -> Device.bluetoothLe(step.getBoolean("present"))
            "bluetooth" -> Device.bluetooth(step.getBoolean("on"))
            "peripheral" -> Device.advertise(Device.Peripheral(step.getString("address"), step.getString("name"), step.optInt("rssi", -50),
                List(step.getJSONArray("services").length()) { s ->
                    val service = step.getJSONArray("services").getJSONObject(s)
                    // "services" and "characteristics" are required and getJSONArray throws when
                    // either is missing, while "rssi" defaults to -50 and a missing "value" gives
                    // an empty array.
                    val characteristics = service.getJSONArray("characteristics")
                    Device.Service(service.getString("uuid"), List(characteristics.length()) { c ->
                        val characteristic = characteristics.getJSONObject(c)
                        Device.Characteristic(characteristic.getString("uuid"), characteristic.getInt("properties"), bytes(characteristic.optString("value")))
                    })
                }))
            "link" -> Device.link(step.getString("address"), step.getBoolean("up"))
            "notify" -> Device.notify(step.getString("address"), step.getString("service"), step.getString("characteristic"), bytes(step.getString("value")))
            "wifi" -> Device.wifi(step.getString("ssid"))
            "accessPoint" -> Device.accessPoint(step.getString("ssid"), if (step.has("up")) step.getBoolean("up") else null)
            "mediaServer" -> Device.mediaServer(File(step.getString("root")))
            "ota" -> ota(step)
            else -> println("unknown device step: $step")
        }
    }

    /** A whole firmware update: the glasses answer over BLE and, if "peer" is true, appear as a Wi-Fi Direct peer. */
    private fun ota(step: JSONObject) {
        val name = step.getString("deviceName")
        val address = step.getString("deviceAddress")
        // The peer is listed unless "peer" is false; its name is deviceName, "_" and the address
        // without colons, so "QC" with "AA:BB:CC:00:11:22" gives "QC_AABBCC001122".
        // GlassesP2pShadow forms a group only on a connect to this same address.
        Device.peer = if (step.optBoolean("peer", true)) WifiP2pDevice().apply {
            deviceName = name + "_" + address.replace(":", "")
            deviceAddress = address
        } else null
        LargeDataHandler.getInstance().glassesIp = "127.0.0.1"
        // Success, failure and the busy status each end the wait below, while progress reports do
        // not.
        var done = false
        // When getInstance returns null, the !! throws and the test fails.
        val control = WiFiOTAControl.getInstance(Device.app)!!
        // The device info, the firmware path and the listener are all set before otaInit and
        // startSocOta are called.
        control.setDeviceInfo(name, address)
        control.setWifiOtaFilePath(File(step.getString("firmware")).absolutePath)
        control.setWifiOTAListener(object : WiFiOTAControl.WifiOTAListener {
            override fun otaProgress(progressBar: Int) = println("[ota] progress $progressBar")
            override fun otaSuccess() = println("[ota] success").also { done = true }
            override fun otaFail() = println("[ota] fail").also { done = true }
            override fun otaErrorStatus(workTypeIng: Int) = println("[ota] busy $workTypeIng").also { done = true }
        })
        control.otaInit()
        control.startSocOta()
        // The wait ends when done is set or after timeoutMs, by default 200000 ms; a timeout
        // prints nothing more.
        Device.wait(step.optLong("timeoutMs", 200_000)) { done }
    }
}

/**
 * The Config puts GlassesP2pShadow in place of Robolectric's own WifiP2pManager shadow for the
 * whole run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [GlassesP2pShadow::class])
class HostRun {
    @Test
    fun run() {
        val calls = JSONObject(File(System.getProperty("host.calls")).readText())
        System.setProperty("qc.glasses.host", calls.optString("glassesHost", "127.0.0.2"))
        // The modules are registered before the first step, so every call step can reach them
        // through UTSBridge.
        HostExample.start()
        HostExample.run(calls.getJSONArray("steps"))
    }
}
