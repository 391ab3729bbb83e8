/*
 * Holds one page of chat messages with paging totals.
 */
package sx.common.bean.video

data class SxChatsInfo(val content: List<SxChatModel>,
                     val totalPages: Int,
                     val totalElements: Int,
                     val numberOfElements: Int
)
