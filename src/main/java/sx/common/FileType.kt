/*
 * Classifies a file extension as image, PDF-style document or other.
 */
package sx.common

import java.util.Locale

enum class FileType {
    IMAGE,
    PDF,
    OTHER;
    companion object {
        fun fromExtension(value: String): FileType {
            // Locale.ROOT makes "JPG" match on every locale; ".pdf" with its dot gives OTHER.
            return when (value.lowercase(Locale.ROOT)) {
                "bmp", "gif", "jpg", "png", "jpeg", "webp" -> IMAGE
                "pdf","xps","epub" -> PDF
                else -> OTHER
            }
        }
    }
}
