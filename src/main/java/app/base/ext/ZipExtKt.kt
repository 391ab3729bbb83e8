/*
 * Packs one file into a zip archive that holds a single entry named after that file. zipFileInDir
 * resolves the file under parent and returns the archive path, or null when the file is missing;
 * zipFile streams the bytes into the archive.
 */
package app.base.ext

import java.io.File
import java.io.FileInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

fun String.zipFileInDir(parent: String, zipFileName: String): String? {
    val file = File(parent, this)
    var result: String? = null
    if (file.exists()) {
        result = parent + File.separator + zipFileName
        file.zipFile(result)
    }
    return result
}

fun File.zipFile(zipFilePath: String) {
    val zipFile = zipFilePath.createFileWithParents()
    val buffer = ByteArray(1024)
    var fis: FileInputStream? = null
    var zos: ZipOutputStream? = null
    try {
        zos = zipFile.createZipStream()
        zos.putNextEntry(ZipEntry(name))
        fis = FileInputStream(this)
        var length: Int
        // Copies in 1024-byte blocks until read returns -1 at end of file.
        while (true) {
            length = fis.read(buffer)
            if (length > 0) {
                zos.write(buffer, 0, length)
            } else {
                break
            }
        }
        zos.closeEntry()
    } finally {
        fis?.close()
        zos?.close()
    }
}

fun File.createZipStream() =
    outputStream().let(::ZipOutputStream)
