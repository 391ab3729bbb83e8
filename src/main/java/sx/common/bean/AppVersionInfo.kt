/*
 * Carries app version data; only the file path and update content may be null.
 */
package sx.common.bean

data class AppVersionInfo (
        //文件路径
        val upgradeFilePath: String?,
        //更新介绍
        val content: String?,
        //强制更新标识
        val isForce: Int,
        //新版本号
        val newestVersionNo: String
)
