/*
 * Clears and sizes directories, takes extensions and MIME types from URL-like strings, and creates
 * a file along with its parent folders. getMimeType builds on getFileExtension, so a query string
 * never reaches the MIME lookup. The directory helpers wrap their work in runCatching and return
 * quietly on errors.
 */
package app.base.ext

import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException

/**
 * File 和文件操作扩展函数库
 */

/**
 * 删除目录内所有文件
 */
fun File.clearDirectory() {
    runCatching {
        if (isDirectory) {
            // Deletes only direct children. File.delete fails on a non-empty subdirectory, so such
            // a subdirectory stays.
            listFiles()?.forEach { it.delete() }
        }
    }
}

/**
 * 根据URL获取文件扩展名
 */
fun String?.getFileExtension(): String {
    if (this == null || this.isEmpty()) return ""
    
    val questionMarkIndex = this.indexOf('?')
    // The query is cut before the last dot is searched, so "a/b.mp4?v=1.2" yields "mp4", not "2".
    val url = if (questionMarkIndex > 0) this.substring(0, questionMarkIndex) else this
    
    val lastDotIndex = url.lastIndexOf('.')
    if (lastDotIndex == -1) return ""
    
    return this.substring(
        lastDotIndex + 1, 
        if (questionMarkIndex == -1) this.length else questionMarkIndex
    )
}

/**
 * 从URL中移除查询参数
 */
fun String.removeQueryParams(): String {
    val index = this.indexOf('?')
    return if (index != -1) substring(0, index) else this
}

/**
 * 获取MimeType类型
 */
fun String.getMimeType(): String = MimeTypeMap.getSingleton().getMimeTypeFromExtension(this.getFileExtension()).orEmpty()

/**
 * 创建文件及其父目录
 */
@Throws(IOException::class)
fun String.createFileWithParents(): File {
    val file = File(this)
    file.parentFile?.let { delegatedParentFile ->
        if (!delegatedParentFile.exists()) {
            // The result of mkdirs is not checked; if the folder is still missing, createNewFile
            // then throws IOException.
            delegatedParentFile.mkdirs()
        }
    }
    if (!file.exists()) {
        file.createNewFile()
    }
    return file
}

/**
 * 获取文件夹大小
 */
fun File.getFolderSize(): Long {
    var size: Long = 0
    runCatching {
        if (isDirectory) {
            listFiles()?.forEach { item ->
                size += if (item.isDirectory) {
                    item.getFolderSize()
                } else {
                    item.length()
                }
            }
        } else {
            size = length()
        }
    }
    return size
}
