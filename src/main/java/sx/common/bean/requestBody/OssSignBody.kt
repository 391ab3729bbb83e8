package sx.common.bean.requestBody

/**
 * oss令牌入参
 * @param bucketType Int oss类型-1:私有 2:公共 3:live
 * @param type String 上传文件类型 0：图片/1：非图片
 */
data class OssSignBody(val bucketType: Int = 1, val type: String = "0")
