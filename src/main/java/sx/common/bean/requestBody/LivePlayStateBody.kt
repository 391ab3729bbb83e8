/*
 * Data holder carrying a read-only list of integer duty ids.
 */
package sx.common.bean.requestBody

data class LivePlayStateBody(
        val dutyIds: List<Int>
)
