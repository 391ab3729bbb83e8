/*
 * Exposes three Retrofit service proxies. Each one is built on first access from the shared
 * NetWorkApi instance and its base URL, under synchronized lazy initialization.
 */
package sx.common.net

import api.ShopApi
import api.StudyApi
import api.UserApi

val apiService: ShopApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetWorkApi.getInstance().getApi(ShopApi::class.java, NetWorkApi.getBaseUrl())
}


val studyApiService: StudyApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetWorkApi.getInstance().getApi(StudyApi::class.java, NetWorkApi.getBaseUrl())
}


val userApiService: UserApi by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    NetWorkApi.getInstance().getApi(UserApi::class.java, NetWorkApi.getBaseUrl())
}
