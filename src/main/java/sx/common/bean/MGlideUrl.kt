package sx.common.bean

import a2.b_2
import app.base.ext.removeQueryParams

class MGlideUrl(val url: String) : b_2(url) {
    private fun generateUrl(): String {
        return url.removeQueryParams()
    }
    
    /**
     * The cache key is the url after removeQueryParams, not the full url.
     */
    override fun getCacheKey(): String {
        return generateUrl()
    }
}
