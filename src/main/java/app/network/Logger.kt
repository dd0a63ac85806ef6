/*
 * Writes debug messages to logcat and, when a Context with an external cache directory is given,
 * also to log.txt there, each line prefixed with the current time. stackTraceOf formats a
 * throwable's frames one per line so they can be appended to such messages.
 */
package app.network

import android.content.Context
import android.util.Log
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar

object Logger {
    @JvmStatic
    fun logMessage(context: Context?, message: String) {
        Log.d("rl_netfree", message)

        if(null != context) {
            context.externalCacheDir?.let {
                val filename = "${it.path}/log.txt"
                val file = File(filename)
                // For example, 6291456 bytes is 6.0 MB, so append becomes false and the file is
                // truncated before this message is written.
                val fileSizeMB = file.length() / 1048576.0
                // Start a new log file once the current one exceeds 5 MB
                val append = fileSizeMB <= 5

                // A failed write is dropped silently; the logcat line above has already been
                // emitted.
                try {
                    val fos: FileOutputStream = FileOutputStream(filename, append)
                    val currentTime = Calendar.getInstance()
                    val dateTime: String = currentTime.time.toString() + ": " + message + "\n"
                    fos.use { it.write(dateTime.toByteArray()) }
                } catch (e: IOException) {

                }
            }
        }
    }
    /**
     * Returns an empty string if reading the trace throws.
     */
    fun stackTraceOf(t: Throwable): String {
        try {
            val stackTraceElements: Array<StackTraceElement> = t.stackTrace
            val stringBuilder = StringBuilder()
            for (element in stackTraceElements) {
                stringBuilder.append(element)
                    .append("\n")
            }
            return stringBuilder.toString()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return ""
    }
}
