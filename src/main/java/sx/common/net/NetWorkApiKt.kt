package sx.common.net

import api.ShopApi
import api.StudyApi
import api.UserApi

/**
 * Each service is built once, on first call, with the base URL read at that moment, and is never
 * rebuilt.
 */
private val apiService = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetWorkApi.getInstance().getApi(ShopApi::class.java, NetWorkApi.getBaseUrl())
}
fun getApiService(): ShopApi = apiService.value


private val studyApiService = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetWorkApi.getInstance().getApi(StudyApi::class.java, NetWorkApi.getBaseUrl())
}
fun getStudyApiService(): StudyApi = studyApiService.value


private val userApiService = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetWorkApi.getInstance().getApi(UserApi::class.java, NetWorkApi.getBaseUrl())
}
fun getUserApiService(): UserApi = userApiService.value
