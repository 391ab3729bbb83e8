/*
 * Reads a stream as text line by line, joins the lines with no separator, so line breaks are
 * dropped, and closes the stream.
 */
package sx.common.oss

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

fun InputStream.inputString(): String = BufferedReader(InputStreamReader(this)).use { reader ->
    reader.lineSequence().fold(StringBuilder()) { sb, line -> sb.append(line) }.toString()
}
