/*
 * Groups the purpose and interest label lists, each null unless given.
 */
package sx.common.bean.user

data class UserLabel(
   val purposeList: List<Label>? = null,//目标标签列表
   val interestList: List<Label>? = null//兴趣标签列表
)
