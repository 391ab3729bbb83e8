package sx.common.router.service

import com.alibaba.android.arouter.facade.template.IProvider

//兴趣标签 dialog
interface HobbyDialogService : IProvider
