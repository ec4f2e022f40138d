/*
 * Stand-in for the uni-app runtime's UTS object types (the host program, not served): the base of
 * every typed result, the annotation that marks a field as never null, and the Android hook type.
 */
package io.dcloud.uts

import android.app.Application

open class UTSObject

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

interface UTSAndroidHookProxy {
    fun onCreate(application: Application)
}
