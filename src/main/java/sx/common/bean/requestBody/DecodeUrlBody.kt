/*
 * Data holder wrapping a mutable list of file path strings.
 */
package sx.common.bean.requestBody

data class DecodeUrlBody(
        val filePaths: MutableList<String>
) {
}
