/*
 * Runs one Alibaba Cloud OSS transfer described by a Params object. A lazily built client signs
 * its requests with the temporary STS credentials and the domain from params.ossSign. Subclasses
 * implement next by calling the protected get or put, which turn any exception into a Result with
 * code -1 and use 200 for success. start runs the optional check first, calls next only when that
 * check passes, and then returns the same Params that next has filled in.
 */
package sx.common.oss

import android.content.Context
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.alibaba.sdk.android.oss.model.GetObjectResult
import com.alibaba.sdk.android.oss.model.PutObjectRequest

abstract class Base(
    private val params: Params,
    private val context: Context,
    private val check: ((Params) -> Boolean)? = null
) {
    /*配置类*/
    private val config: ClientConfiguration by lazy {
        ClientConfiguration().apply {
            connectionTimeout = 15 * 1000  // 连接超时
            socketTimeout = 15 * 1000  // socket超时
            maxErrorRetry = 2  // 失败后最大重试次数
            maxConcurrentRequest = 6  // 最大并发请求数
        }
    }

    /**
     * The client is created on the first transfer, so params.ossSign must already hold the domain
     * and credentials by then.
     */
    private val client: OSSClient by lazy {
        OSSClient(
            context.applicationContext,
            params.ossSign.oss_domain,
            OSSStsTokenCredentialProvider(
                params.ossSign.ram_AccessKeyId,
                params.ossSign.ram_AccessKeySecret,
                params.ossSign.ram_SecurityToken
            ),
            config
        )

    }

    /**下载*/
    protected fun get(): Result {
        var code = 200
        var msg: String? = null
        // The object key is node/fileName; for example, node "img" and fileName "a.txt" give
        // "img/a.txt".
        val result: GetObjectResult? = try {
            client.getObject(
                GetObjectRequest(
                    params.ossSign.ram_BucketName,
                    "${params.node}/${params.fileName}"
                )
            )
        } catch (e: Exception) {
            code = -1
            msg = e.message
            e.printStackTrace()
            null
        }
        return try {
            // If the fetch failed, result is null, so the Result keeps the earlier -1 and message
            // with no content. Reading the body can also throw, which the catch below handles.
            Result(code, msg, result?.objectContent?.inputString())
        } catch (e: Exception) {
            e.printStackTrace()
            Result(-1, e.message)
        }
    }

    /**上传*/
    protected fun put() = try {
        client.putObject(
            PutObjectRequest(
                params.ossSign.ram_BucketName,
                "${params.node}/${params.fileName}",
                params.filePath
            )
        )
        Result(200, null)
    } catch (e: Exception) {
        e.printStackTrace()
        Result(-1, e.message)
    }

    /*开始*/
    suspend fun start(): Params {
        params.apply {
            // With no check, next always runs. With a check, next runs only when the check returns
            // true; otherwise params comes back unchanged.
            check?.run {
                if (invoke(this@apply)) next(this@apply)
            } ?: next(this)
            return this
        }

    }

    /*取中间状态由业务层点*/
    protected abstract suspend fun next(params: Params)

}
