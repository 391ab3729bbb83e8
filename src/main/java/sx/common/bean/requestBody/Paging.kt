package sx.common.bean.requestBody

/**
 * 分页列表
 * @Name  Paging
 * @param size Int 每页记录数
 * @param current Int 页数
 */
open class Paging(var size: Int = 10, var current: Int = 1)
