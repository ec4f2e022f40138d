/*
 * Stand-in for the uni-app runtime's bridge between script and plugin (the host program, not
 * served): each module registers one handler under its name, and the host calls it by methodId
 * with the call's arguments; a UTSCallback carries a script function that the plugin invokes.
 */
package io.dcloud.uts

object UTSBridge {
    private val modules = HashMap<String, (Number, Array<Any?>) -> Any?>()

    fun registerUTSMethod(moduleName: String, handler: (methodId: Number, args: Array<Any?>) -> Any?) {
        modules[moduleName] = handler
    }

    /** The script side receives the instance itself and hands it back as the first argument. */
    fun registerJavaScriptClassInstance(instance: Any): Any = instance

    fun callUTSMethod(moduleName: String, methodId: Number, args: Array<Any?>): Any? {
        val handler = modules[moduleName] ?: throw UTSError("module $moduleName not registered")
        return handler(methodId, args)
    }
}

open class UTSCallback(private val function: (List<Any?>) -> Unit) {
    /** The plugin's Kotlin wrapper for this function, kept so that on and off calls match. */
    var fnJS: Any? = null

    fun invoke(vararg args: Any?) {
        function(args.toList())
    }
}
