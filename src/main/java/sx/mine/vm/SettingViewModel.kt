/*
 * Clears Glide's memory cache on the calling thread. It then clears Glide's disk cache, the net
 * and update cache directories, and log.txt on the IO dispatcher, and posts 0 to clearResult on
 * success or -1 if any step throws.
 */
package sx.mine.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import sx.base.BaseViewModel
import app.base.ext.clearDirectory
import app.base.ext.getCacheFile
import app.base.ext.getCachePath
import app.base.ext.getExternalCacheFile
import sx.common.base.BaseApp

class SettingViewModel : BaseViewModel() {

    val clearResult = MutableLiveData<Int>()

    fun clearCache() {
        Glide.get(BaseApp.appContext).clearMemory()
        //清除磁盘缓存需要在子线程中执行
        viewModelScope.launch {
            // One exception skips the remaining deletions. File.delete returns false rather than
            // throwing, so a missing log file still counts as success.
            runCatching {
                withContext(Dispatchers.IO) {
                    Glide.get(BaseApp.appContext).clearDiskCache()
                    BaseApp.appContext.getCacheFile("net").clearDirectory()
                    BaseApp.appContext.getExternalCacheFile("update").clearDirectory()
                    //删除日记
                    File(BaseApp.appContext.getCachePath(), "log.txt").delete()
                }
            }.onSuccess { clearResult.value = 0 }
                .onFailure { clearResult.value = -1 }
        }
    }

}
