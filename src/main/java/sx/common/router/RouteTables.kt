package sx.common.router

import com.alibaba.android.arouter.core.LogisticsCenter

/**
 * ARouter finds its generated tables by scanning the APK's dex files, or, with its register plugin,
 * through `LogisticsCenter.register(className)` calls that the plugin writes at build time. Neither
 * runs here, so the tables are handed over the same way, before `ARouter.init`.
 */
object RouteTables {
    private val TABLES = listOf(
        "ARouter\$\$Root\$\$arouterapi",
        "ARouter\$\$Providers\$\$arouterapi",
        "ARouter\$\$Root\$\$app",
        "ARouter\$\$Interceptors\$\$librarycommon",
        "ARouter\$\$Providers\$\$modulebaiJia",
        "ARouter\$\$Providers\$\$modulemupdf",
        "ARouter\$\$Providers\$\$modulestudy",
    )

    fun register() {
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        TABLES.forEach { register.invoke(null, "com.alibaba.android.arouter.routes.$it") }
    }
}
