/*
 * Packs the log directory into logs.zip in the external cache and exposes it as a content Uri
 * through FileProvider for sharing. shareLogs does the work lazily inside a Single. zipFileAtPath
 * picks recursive folder zipping or single-file zipping and reports failure as false rather than
 * throwing. shareLogs turns that false into an error.
 */
package com.pritano.helpers

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import com.pritano.utils.FileUtils
import com.pritano.utils.LogUtils

import io.reactivex.Single

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object ExportLogsHelper {

    private const val TAG = "ExportLogsHelper"

    // Helpers
    private fun zipFileAtPath(sourcePath: String, toLocation: String): Boolean {
        // Number of bytes copied per read into each zip entry.
        val bufferSize = 2048
        try {
            val sourceFile = File(sourcePath)
            // Closing the nested streams in reverse order finishes the ZipOutputStream, which
            // writes the archive's trailing directory, before the file is closed.
            FileOutputStream(toLocation).use { fileOutputStream ->
                BufferedOutputStream(fileOutputStream).use { bufferedOutputStream ->
                    ZipOutputStream(bufferedOutputStream).use { zos ->
                        if (sourceFile.isDirectory) {
                            // The extra 1 also strips the separator: for "/data/logs" (10 chars)
                            // the base is 11, so "/data/logs/a/b.txt" is stored as "a/b.txt".
                            zipSubFolder(zos, sourceFile, sourceFile.path.length + 1, bufferSize)
                        } else {
                            FileInputStream(sourcePath).use { fileInputStream ->
                                BufferedInputStream(fileInputStream, bufferSize).use { buffer ->
                                    val data = ByteArray(bufferSize)
                                    // A single file is stored under its bare name, with no
                                    // folders.
                                    val entry = ZipEntry(getLastPathComponent(sourcePath))
                                    entry.time = sourceFile.lastModified()
                                    zos.putNextEntry(entry)
                                    var count: Int
                                    // read returns -1 at end of stream, so the loop ends on any
                                    // count that is not positive.
                                    do {
                                        count = buffer.read(data, 0, bufferSize)
                                        if (count > 0) {
                                            zos.write(data, 0, count)
                                        }
                                    } while (count > 0)
                                }
                            }

                        }
                    }
                }
            }

            return true
        } catch (e: Exception) {
            LogUtils.error(TAG, "zipFileAtPath", e)
            return false
        }

    }

    @Throws(IOException::class)
    private fun zipSubFolder(out: ZipOutputStream, folder: File, basePathLength: Int, bufferSize: Int) {
        // listFiles gives null for an unreadable folder, which is skipped without error; empty
        // folders add no entries.
        val fileList = folder.listFiles() ?: return

        val buffer = ByteArray(bufferSize)
        for (file in fileList) {
            if (file.isDirectory) {
                // Passing the same base length down keeps each nested file's subfolder path in its
                // entry name.
                zipSubFolder(out, file, basePathLength, bufferSize)
            } else {
                val unmodifiedFilePath = file.path
                val relativePath = unmodifiedFilePath.substring(basePathLength)

                FileInputStream(unmodifiedFilePath).use { fileInputStream ->
                    BufferedInputStream(fileInputStream, bufferSize).use { bufferedInputStream ->
                        val entry = ZipEntry(relativePath)
                        entry.time = file.lastModified()
                        out.putNextEntry(entry)
                        var count: Int
                        do {
                            count = bufferedInputStream.read(buffer, 0, bufferSize)
                            if (count > 0) {
                                out.write(buffer, 0, count)
                            }
                        } while (count > 0)
                    }
                }

            }
        }
    }

    private fun getLastPathComponent(filePath: String): String {
        // For example "logs/app/today.log" yields "today.log", while a path ending in "/" yields
        // an empty name.
        val segments = filePath.split("/".toRegex()).toTypedArray()
        return if (segments.isEmpty()) "" else segments[segments.size - 1]
    }

    /**
     * fromCallable defers the zipping until subscription and runs it on the subscribing thread.
     */
    fun shareLogs(context: Context): Single<Uri> = Single.fromCallable {
        val outputFile = File(context.externalCacheDir, "logs.zip")
        FileUtils.deleteFile(Uri.fromFile(outputFile))
        if (!zipFileAtPath(LogUtils.getLogsDirectory().path, outputFile.path)) {
            throw IllegalStateException("cannot pack logs")
        }

        // The authority must match a FileProvider declared for the app, and that provider's paths
        // must cover the external cache, or getUriForFile throws.
        FileProvider.getUriForFile(context, "com.pritano.provider", outputFile)
    }
}
