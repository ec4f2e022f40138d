/*
 * Stand-in for the glasses' BLE SDK (a device's, not served): the managers that the app hook
 * initialises. They keep the application context they are given and whether init ran.
 */
package com.pridalia.ble.base.bluetooth

import android.app.Application
import android.content.Context

class BleOperateManager private constructor() {
    var application: Application? = null
        private set
    var initialized = false
        private set

    fun setApplication(application: Application) {
        this.application = application
    }

    fun init() {
        initialized = application != null
    }

    companion object {
        private var instance: BleOperateManager? = null

        fun getInstance(application: Application): BleOperateManager =
            getInstance().also { if (it.application == null) it.application = application }

        @Synchronized
        fun getInstance(): BleOperateManager = instance ?: BleOperateManager().also { instance = it }
    }
}

class BleBaseControl private constructor(private var context: Context) {
    fun setmContext(context: Context) {
        this.context = context
    }

    companion object {
        private var instance: BleBaseControl? = null

        @Synchronized
        fun getInstance(context: Context): BleBaseControl = instance ?: BleBaseControl(context).also { instance = it }
    }
}
