/*
 * Registers a new image with MediaStore so a picture can be written to it. createPictureUri picks
 * a file, insertMediaUri fills ContentValues according to the API level, and insertImage inserts
 * them into the external images collection. The result is null when storage is not mounted or the
 * insert fails.
 */
package app.base.ext

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File

fun Context.createPictureUri(name: String): Uri? {
    // From Android Q the bare name is enough, because the folder goes in RELATIVE_PATH rather than
    // in an absolute path.
    val file =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) File("", name)
        else getPictureFile(name)
    val dir = Environment.DIRECTORY_PICTURES
    return insertMediaUri(file, dir)
}

fun Context.insertImage(contentValues: ContentValues): Uri? {
    val resolver = contentResolver
    val uri =
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            val external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            resolver.insert(external, contentValues)
        } else null
    return uri
}

fun Context.insertMediaUri(file: File, relativePath: String): Uri? {
    val values = ContentValues()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
    } else values.put(MediaStore.MediaColumns.DATA, file.path)
    return insertImage(values)
}

fun Context.getPictureFile(fileName: String): File {
    // The cache directory is used only when external storage is unmounted and removable; otherwise
    // the file goes in the public Pictures directory.
    val path =
        if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState() && Environment.isExternalStorageRemovable()) {
            cacheDir.path
        } else Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).path
    return File(path, fileName)
}
