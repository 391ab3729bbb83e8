/*
 * Shows a list of BannerBean as one auto-playing carousel row in a MultiType list and ties its
 * playback to the owner's lifecycle. The binder holds one BannerAdapter and the Banner it created
 * most recently. Creating a holder registers the binder as an observer. Binding pushes the list
 * into that banner. Pause and recycling stop playback, and resume starts it again.
 */
package sx.home.adapter.display

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import sx.common.bean.goods.BannerBean
import sx.home.R

/**
 * 轮播图显示
 */
class BannerItemViewBinder(
    context: Context,
    private val owner: LifecycleOwner,
    itemClick: (BannerBean) -> Unit,
) : ItemViewBinder<List<BannerBean>, BannerItemViewBinder.Holder>(), DefaultLifecycleObserver {

    private val bannerAdapter = BannerAdapter(context, itemClick)
    private var banner: Banner<BannerBean, BannerAdapter>? = null

    /**
     * 设置新数据
     */
    override fun onBindViewHolder(holder: Holder, item: List<BannerBean>) {
        // The data goes to the stored banner, not to the holder, so it always lands in the Banner
        // created last.
        banner?.setDatas(item)
    }


    /**
     * 创建viewHolder
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        owner.lifecycle.addObserver(this@BannerItemViewBinder)
        val inflate = inflater.inflate(R.layout.home_item_banner_layout, parent, false)
        // The root of home_item_banner_layout must be a Banner, or this cast throws.
        val temp = inflate as Banner<BannerBean, BannerAdapter>
        temp.setIndicator(CircleIndicator(temp.context))
        temp.setAdapter(bannerAdapter)
        banner = temp
        return Holder(temp)
    }

    /**
     * 页面隐藏框架的时候
     */
    override fun onPause(owner: LifecycleOwner) {
        banner?.stop()
    }

    /**
     * 重新显示的时候
     */
    override fun onResume(owner: LifecycleOwner) {
        banner?.start()
    }

    override fun onViewRecycled(holder: Holder) {
        banner?.stop()
    }

    inner class Holder(banner: Banner<BannerBean, BannerAdapter>) :
        RecyclerView.ViewHolder(banner)
}
