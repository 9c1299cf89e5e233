/*
 * Sends each debug message both to Logcat and to standard output.
 */
package pro.eldelia.utils

import android.util.Log

object MyLog {
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
        println("$tag : $message")
    }
}
