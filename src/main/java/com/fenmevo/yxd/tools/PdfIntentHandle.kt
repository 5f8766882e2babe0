/*
 * Copies a PDF received through a share or view intent into the app's cache and returns that copy,
 * or null on any failure. handlePdfIntent takes the URI from EXTRA_STREAM for ACTION_SEND or from
 * the intent data for ACTION_VIEW. processUri looks up a display name and builds the target under
 * cacheDir/pdfs. It then branches on the scheme: content URIs are streamed through the
 * ContentResolver, and file URIs are first refused if they resolve inside the app's own data
 * directories. Every exception thrown along this path is printed and becomes a null result.
 */
package com.fenmevo.yxd.tools

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

fun handlePdfIntent(context: Context, intent: Intent): File? {
    // 提前检查 intent.action 和 data
    val uri = when (intent.action) {
        Intent.ACTION_SEND -> intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
        Intent.ACTION_VIEW -> intent.data
        else -> null
    } ?: return null

    return try {
        // Exceptions from the helpers, such as SecurityException or IllegalStateException, all end
        // in the catch below.
        processUri(context, uri)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}

private fun processUri(context: Context, uri: Uri): File {
    // Kept when the query returns no cursor, the cursor has no DISPLAY_NAME column, or it has no
    // rows.
    var filename = "document.pdf" // 默认文件名
    context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (nameIndex >= 0 && cursor.moveToFirst()) {
            filename = cursor.getString(nameIndex)
        }
    }
    // Files are named only by display name, so a later file with the same name overwrites the
    // earlier copy.
    val tempDir = File(context.cacheDir, "pdfs").apply { if (!exists()) mkdirs() }
    // 只取文件名部分，防止显示名中的路径跳出缓存目录
    val outputFile = File(tempDir, File(filename).name)

    when (uri.scheme) {
        "content" -> handleContentUri(context, uri, outputFile)
        "file" -> {
            requireOutsideAppData(context, uri)
            handleFileUri(uri, outputFile)
        }
        else -> throw IllegalArgumentException("Unsupported URI scheme: ${uri.scheme}")
    }
    return outputFile
}

private fun requireOutsideAppData(context: Context, uri: Uri) {
    // canonicalPath resolves ".." segments and symlinks, so a path such as "/sdcard/../data/..."
    // is compared by where it really points.
    val sourcePath = File(uri.path ?: throw IllegalArgumentException("Invalid file path")).canonicalPath
    val appDirs = mutableListOf(context.applicationInfo.dataDir)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // Device-protected storage is a separate directory from API 24 on, so it is checked too.
        context.applicationInfo.deviceProtectedDataDir?.let { appDirs.add(it) }
    }
    appDirs.filterNotNull().forEach { dir ->
        val basePath = File(dir).canonicalPath
        // The appended separator stops a base of "/x/app" from matching a sibling such as
        // "/x/apple/f".
        if (sourcePath == basePath || sourcePath.startsWith(basePath + File.separator)) {
            throw SecurityException("File URI points into application data: ${uri.path}")
        }
    }
}

private fun handleContentUri(context: Context, uri: Uri, outputFile: File) {
    // A null stream skips the use block and reaches the elvis throw.
    context.contentResolver.openInputStream(uri)?.use { input ->
        FileOutputStream(outputFile).use { output ->
            input.copyTo(output)
        }
    } ?: throw IllegalStateException("Failed to open input stream")
}

private fun handleFileUri(uri: Uri, outputFile: File) {
    val sourceFile = File(uri.path ?: throw IllegalArgumentException("Invalid file path"))

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // Android Q 及以上使用流复制
        FileInputStream(sourceFile).use { input ->
            FileOutputStream(outputFile).use { output ->
                input.copyTo(output)
            }
        }
    } else {
        // 旧版本直接使用 File API
        sourceFile.copyTo(outputFile, overwrite = true)
    }
}
