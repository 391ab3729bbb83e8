/*
 * Gives Glide a cache key made by removeQueryParams from url, not the full url.
 */
package sx.common.bean

import com.bumptech.glide.load.model.GlideUrl
import app.base.ext.removeQueryParams

class MGlideUrl(val url: String) : GlideUrl(url) {
    private fun generateUrl(): String {
        return url.removeQueryParams()
    }
    
    /**
     * URLs that reduce to the same string here share one Glide cache entry.
     */
    override fun getCacheKey(): String {
        return generateUrl()
    }
}
