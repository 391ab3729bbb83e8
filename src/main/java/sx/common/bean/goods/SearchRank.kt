/*
 * Pairs a search keyword and its id with its count in searchNum.
 */
package sx.common.bean.goods

data class SearchRank(
    val id: Int,
    val keyword: String,
    val searchNum: Int
)
