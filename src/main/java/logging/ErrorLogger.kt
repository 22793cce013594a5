package logging

import android.util.Log

/**
 * Hands every message with its priority to each planted [LogTree] that finds it loggable.
 */
class ErrorLogger private constructor() {

    private val trees = mutableListOf<LogTree>()

    fun plant(tree: LogTree) {
        synchronized(trees) { trees += tree }
    }

    fun logError(e: Throwable, message: String) = dispatch(Log.ERROR, message, e)

    fun logException(e: Throwable, message: String) = dispatch(Log.WARN, message, e)

    private fun dispatch(priority: Int, message: String, t: Throwable?) {
        val planted = synchronized(trees) { trees.toList() }
        planted.filter { it.isLoggable(TAG, priority) }.forEach { it.log(priority, TAG, message, t) }
    }

    abstract class LogTree {
        abstract fun isLoggable(tag: String?, priority: Int): Boolean
        abstract fun log(priority: Int, tag: String?, message: String, t: Throwable?)
    }

    companion object {
        private const val TAG = "EasyHome"

        val instance = ErrorLogger()
        val logger: ErrorLogger
            get() = instance

        fun log(message: String) = instance.dispatch(Log.INFO, message, null)

        fun log(throwable: Throwable, message: String) = instance.dispatch(Log.WARN, message, throwable)

        fun logException(throwable: Throwable) = instance.dispatch(Log.ERROR, throwable.toString(), throwable)
    }
}
