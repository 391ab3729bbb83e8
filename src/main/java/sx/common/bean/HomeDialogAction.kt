package sx.common.bean

//首页弹窗动作
data class HomeDialogAction(
        //用户id
        val userId: String?,
        //弹窗id
        val dialogNo: String,
        //操作
        val operate:Int
)
