package com.pritano.utils

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

/**
 * Work with files.
 */
object FileUtils {
    private const val TAG = "FileUtils"
    private const val SCANS_DIR = "scans"
    private const val SCAN_PHOTO_PREFIX = "photo"
    private const val SCAN_PHOTO_EXT = "png"

    const val IMAGE_MIME_TYPE = "image/*"

    /**
     * Bit 9 (512) of COLUMN_FLAGS marks a virtual document.
     */
    private const val FLAG_VIRTUAL_DOCUMENT = 1 shl 9

    /**
     * Generate a file for a scan photo.
     *
     * @param context The application context.
     *
     * @return a File for a scan photo.
     */
    fun generateScanPhotoFile(context: Context): File {
        val dir = File(context.filesDir, SCANS_DIR)
        // Does nothing if scans already exists. The photo file itself is not created here.
        dir.mkdir()
        // The name comes from the current millis, e.g. scans/photo_<millis>.png. Two calls in the
        // same millisecond get the same file.
        return File(dir, "${SCAN_PHOTO_PREFIX}_${System.currentTimeMillis()}.$SCAN_PHOTO_EXT")
    }

    /**
     * Save a photo URI to a file.
     *
     * @param context Application context.
     * @param uri The URI of a photo which should be saved.
     * @param file The file to be saved to.
     *
     * @return true if the file has been saved successfully, false otherwise.
     */
    fun savePhotoUriToFile(context: Context, uri: Uri, file: File): Boolean {
        try {
            val inputStream: InputStream? =
                    if (isVirtualFile(context, uri)) {
                        getInputStreamForVirtualFile(context, uri)
                    } else {
                        context.contentResolver.openInputStream(uri)
                    }

            // If the stream is null, the method skips the copy and returns false.
            inputStream?.use { input ->
                FileOutputStream(file).use { output ->
                    val buffer = ByteArray(1024 * 4)
                    var n: Int
                    // The loop ends when read returns -1 at end of stream.
                    while (input.read(buffer).also { n = it } > 0) {
                        output.write(buffer, 0, n)
                    }
                }
                // Returns true only after the whole stream is copied and both streams are closed.
                return true
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "savePhotoUriToFile", e)
        }
        return false
    }

    /**
     * Return either the content is virtual (cloud-based) or not.
     *
     * @param context Application context.
     * @param photoUri The URI of a requested content.
     *
     * @return true if the content is virtual (cloud-based), false otherwise.
     */
    private fun isVirtualFile(context: Context, photoUri: Uri): Boolean {
        if (!DocumentsContract.isDocumentUri(context, photoUri)) {
            return false
        }

        context.contentResolver
                .query(photoUri,
                        arrayOf(DocumentsContract.Document.COLUMN_FLAGS),
                        null,
                        null,
                        null)
                .use { cursor ->
                    if (cursor != null && cursor.moveToFirst()) {
                        val docFlags = cursor.getInt(0)
                        // Parsed as (docFlags and FLAG_VIRTUAL_DOCUMENT) != 0, because infix calls
                        // bind tighter than !=.
                        return docFlags and FLAG_VIRTUAL_DOCUMENT != 0
                    }
                }

        return false
    }

    /**
     * Get the InputStream for the virtual file (cloud-based).
     *
     * @param context Application context.
     * @param uri The URI of a requested virtual content.
     * @param mimeTypeFilter A MIME type to filter representation types by.
     *
     * @return InputStream of a file for the requested virtual file (cloud-based).
     */
    private fun getInputStreamForVirtualFile(
            context: Context, uri: Uri, mimeTypeFilter: String = IMAGE_MIME_TYPE): InputStream? {
        val openableMimeTypes = context.contentResolver.getStreamTypes(uri, mimeTypeFilter)
        // This throws inside the caller's try, so savePhotoUriToFile returns false.
        if (openableMimeTypes == null || openableMimeTypes.isEmpty()) {
            throw FileNotFoundException(uri.toString())
        }

        // The first type the provider offers is used.
        val descriptor = context.contentResolver.openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)
        return descriptor?.createInputStream()
    }

    /**
     * Save a Bitmap into the content provided by a Uri.
     *
     * @return true if the Bitmap has been saved successfully, false otherwise.
     */
    fun saveBitmapToFile(bitmap: Bitmap, fileUri: Uri): Boolean {
        try {
            // Only the URI's path is used, so this expects file URIs. A null path throws and is
            // reported as false.
            val file = File(fileUri.path!!)
            FileOutputStream(file).use { out ->
                // PNG is a lossless format, the compression factor (100) is ignored
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                out.flush()
            }
            return true
        } catch (e: Exception) {
            LogUtils.error(TAG, "saveBitmapToFile", e)
        }
        return false
    }

    /**
     * Delete the file from content provided by the URI.
     *
     * @return true if the file has been delete successfully, false otherwise.
     */
    fun deleteFile(fileUri: String): Boolean =
            deleteFile(Uri.parse(fileUri))

    /**
     * Delete the file by it's path.
     *
     * @return true if the file exists and has been delete successfully, false otherwise.
     */
    fun deleteFile(fileUri: Uri): Boolean {
        try {
            val file = File(fileUri.path!!)
            // A missing file returns false, not success.
            if (file.exists()) {
                return file.delete()
            }
        } catch (e: Exception) {
            LogUtils.error(TAG, "deleteFile", e)
        }
        return false
    }
}
