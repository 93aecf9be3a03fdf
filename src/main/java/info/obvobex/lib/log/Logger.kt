package info.obvobex.lib.log

/**
 * Logging as the library code and the app call it; [persist] asks the implementation to keep the entry.
 */
interface Logger {
    fun v(message: String, e: Exception? = null, persist: Boolean = false)
    fun d(message: String, e: Exception? = null, persist: Boolean = false)
    fun w(message: String, e: Exception? = null, persist: Boolean = false)
    fun e(message: String, e: Exception? = null, persist: Boolean = false)
    fun wtf(message: String, e: Exception? = null, persist: Boolean = false)
}
