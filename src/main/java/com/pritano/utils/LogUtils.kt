/*
 * The four level methods differ only in their logcat call and in the letter passed to writeToFile,
 * which appends one line, plus any stack trace, under a lock so lines from different threads never
 * interleave.
 */
package com.pritano.utils

import android.content.Context
import android.util.Log
import com.pritano.AIDoctorApp
import java.io.File
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Logs to logcat and appends the same lines to one file per day under getLogsDirectory(), which
 * the profile's "Get logs" zips. Before the app context exists, only logcat is written.
 */
object LogUtils {
    private const val LOGS_DIR = "logs"

    /**
     * SimpleDateFormat is not thread-safe; both formats are used only inside the synchronized
     * writeToFile.
     */
    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
        writeToFile("D", tag, message, null)
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
        writeToFile("I", tag, message, null)
    }

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
        writeToFile("W", tag, message, null)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
        writeToFile("E", tag, message, throwable)
    }

    fun getLogsDirectory(): File {
        // Unlike writeToFile, this reads appContext directly and throws
        // UninitializedPropertyAccessException if called before AIDoctorApp.onCreate.
        return File(AIDoctorApp.appContext.filesDir, LOGS_DIR)
    }

    private fun appContextOrNull(): Context? {
        return try {
            AIDoctorApp.appContext
        } catch (e: UninitializedPropertyAccessException) {
            null
        }
    }

    @Synchronized
    private fun writeToFile(level: String, tag: String, message: String, throwable: Throwable?) {
        val context = appContextOrNull() ?: return
        try {
            val now = Date()
            val dir = File(context.filesDir, LOGS_DIR)
            dir.mkdirs()
            // Append mode keeps earlier lines, and the file name comes from the same Date as the
            // timestamp, so a line just after midnight goes to the new day's file.
            FileWriter(File(dir, "log_${dayFormat.format(now)}.txt"), true).use { writer ->
                writer.append("${timeFormat.format(now)} $level/$tag: $message\n")
                throwable?.let { writer.append(Log.getStackTraceString(it)).append("\n") }
            }
        } catch (e: Exception) {
            // Failures go to logcat only, not through error, which would call writeToFile again.
            Log.e("LogUtils", "writeToFile", e)
        }
    }
}
