/*
 * Shows a live room's products in a bottom dialog, with each row switching between a viewer "buy"
 * layout and a teacher or assistant shelf-management layout. The list is filled first from the
 * live-show view model's current snapshot and then kept up to date by subscriptions to its product
 * list and product count streams. The next page is requested when the list cannot scroll further
 * down, from any of three triggers: a touch, a scroll coming to rest at the last row, or a refresh
 * of the data. A `LiveRoom` must be set through `setLiveRoom` before the view is created.
 */
package sx.baiJia.ui.liveShow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiayun.glide.Glide;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPLiveProductModel;
import com.baijiayun.livecore.utils.LPRxUtils;
import com.baijiayun.liveshow.ui.R;
import com.baijiayun.liveshow.ui.base.BaseDialogFragment;
import com.baijiayun.liveuibase.utils.DisplayUtils;
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager;
import com.baijiayun.liveuibase.widgets.webview.ControllerWebView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.mainthread.AndroidSchedulers;
import rx.disposables.CompositeDisposable;
import sx.common.ext.FileViewExtKtKt;
import sx.common.util.AppCache;

public class ShopFragment2 extends BaseDialogFragment {

    private LiveRoom liveRoom;
    private CloseListener closeListener;
    private RecyclerView recyclerView;
    private CompositeDisposable disposables;
    private TextView tvCount;
    private ProductAdapter productAdapter;
    private ImageView emptyIcon;
    private TextView emptyDesc;
    private Button emptyRefreshButton;
    private ControllerWebView detailWebView;
    /**
     * Time in milliseconds of the last next-page request made by the touch or scroll listeners;
     * both use it to allow at most one request per second.
     */
    private long lastLoadTime = 0;
    /**
     * Set to -1 when no scroll offset is recorded; any other value is the vertical distance
     * scrolled while this fragment instance was alive.
     */
    private int scrollOffset = -1;

    public interface CloseListener {
        void onClose();
    }


    /**
     * Only `tvCount` is null-checked; the empty-state views and the list must already be bound by
     * `onViewCreated`. A count of 0 shows the icon, description and refresh button and hides the
     * list, and any other count does the reverse.
     */
    private void setTvCount(int countInt) {
        if (tvCount != null) {
            tvCount.setText("共" + countInt + "件商品");
        }
        boolean showEmptyView = countInt == 0;
        emptyIcon.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        emptyDesc.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        emptyRefreshButton.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(showEmptyView ? View.GONE : View.VISIBLE);
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder {

        ImageView productIcon;
        TextView orderText;
        TextView productName;
        TextView buyButton;
        TextView priceText;
        TextView realPriceText;
        RelativeLayout optContainer;
        TextView changeShelfButton;
        TextView checkDetailButton;
        TextView sellStateText;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            productIcon = itemView.findViewById(R.id.live_show_product_icon);
            orderText = itemView.findViewById(R.id.live_show_product_order);
            productName = itemView.findViewById(R.id.live_show_product_name);
            buyButton = itemView.findViewById(R.id.live_show_product_buy);
            realPriceText = itemView.findViewById(R.id.live_show_product_real_price);
            priceText = itemView.findViewById(R.id.live_show_product_price);
            // The list price is drawn struck through, so it reads as the price before the discount
            // shown in `realPriceText`.
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            optContainer = itemView.findViewById(R.id.live_show_product_opt_container);
            checkDetailButton = itemView.findViewById(R.id.live_show_product_check_detail);
            changeShelfButton = itemView.findViewById(R.id.live_show_product_change_shelf_state);
            sellStateText = itemView.findViewById(R.id.live_show_product_sell_state);
        }
    }

    class ProductAdapter extends RecyclerView.Adapter<ProductViewHolder> {

        private final LiveRoom liveRoom;
        /**
         * Read once when the adapter is built, so the row layout and the shelf button follow the
         * role held at that moment.
         */
        private final boolean isTeacher;
        private List<LPLiveProductModel> products;

        public ProductAdapter(LiveRoom liveRoom) {
            this.liveRoom = liveRoom;
            isTeacher = liveRoom.isTeacherOrAssistant();
        }

        /**
         * Negative orders show as zero; for example, an order of -3 is shown as "0" and an order
         * of 5 as "5".
         */
        private String initOrder(int order) {
            if (order < 0) {
                return "0";
            }
            return String.valueOf(order);
        }

        @Override
        public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
            LPLiveProductModel product = products.get(position);
            holder.productName.setText(product.getName());
            holder.orderText.setText(initOrder(product.getOrder()));
            // Teachers and assistants see the sell state and shelf controls but no buy button,
            // while other users see only the buy button.
            if (isTeacher) {
                holder.buyButton.setVisibility(View.GONE);
                holder.optContainer.setVisibility(View.VISIBLE);
                holder.sellStateText.setVisibility(View.VISIBLE);
                holder.sellStateText.setSelected(product.isOnShelf());
                // `sellStateText` is also marked selected when the product is on shelf, so its
                // look can follow the state as well as its text.
                holder.sellStateText.setText(getContext().getString(product.isOnShelf() ? R.string.live_show_product_on_sell : R.string.live_show_product_no_shelf));
                holder.changeShelfButton.setText(product.isOnShelf() ? "下架" : "上架");
            } else {
                holder.buyButton.setVisibility(View.VISIBLE);
                holder.sellStateText.setVisibility(View.GONE);
                holder.optContainer.setVisibility(View.GONE);
            }
            // When the fragment has no context, the price labels and the image are left as they
            // were, because both need `getContext()` and Glide needs an attached fragment.
            if (getContext() != null) {
                // A discount price of zero or less is shown as free; otherwise it is formatted
                // with two decimals, so 9.5 becomes "9.50" inside the price prefix string.
                if (product.getDiscountPrice() <= 0) {
                    holder.realPriceText.setText("免费");
                } else {
                    holder.realPriceText.setText(String.format(getContext().getString(R.string.live_show_sell_price_prefix), new DecimalFormat("0.00").format(product.getDiscountPrice())));
                }
                holder.priceText.setText(String.format(getContext().getString(R.string.live_show_sell_price_prefix), new DecimalFormat("0.00").format(product.getPrice())));
                Glide.with(ShopFragment2.this).asBitmap().load(product.getImgUrl()).into(holder.productIcon);
            }
            // The purchase page opens only while a close listener is registered; otherwise the
            // click does nothing.
            holder.buyButton.setOnClickListener(v -> {
                if (closeListener != null) {
                    openUrlWithUid(product.getBuyUrl(), product.getId());
                }
            });
            // Asks the view model to flip the on-shelf state. The row itself is left unchanged, so
            // the button text changes only when the row is bound again with new data.
            holder.changeShelfButton.setOnClickListener(v -> {
                if (isTeacher) {
                    liveRoom.getLiveShowVM().requestChangeShelfState(product.getId(), !product.isOnShelf());
                }
            });
            holder.checkDetailButton.setOnClickListener(v -> {
                if (closeListener != null) {
                    openUrlWithUid(product.getBuyUrl(), product.getId());
                }
            });
        }

        @NonNull
        @Override
        public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_show_item_product, parent, false);
            return new ProductViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the adapter can be attached before any data arrives.
            return products == null ? 0 : products.size();
        }

        /**
         * Keeps the caller's list as given and redraws every row.
         */
        public void setData(List<LPLiveProductModel> data) {
            products = data;
            notifyDataSetChanged();
        }
    }

    private void subscribe() {
        // A new container is made each time the view is created, and `onDestroyView` disposes it
        // together with the view.
        disposables = new CompositeDisposable();
        // `throttleFirst` lets only the first refresh click in each one-second window reach the
        // view model.
        disposables.add(LPRxUtils.clicks(emptyRefreshButton).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(integer -> {
            liveRoom.getLiveShowVM().refreshProductList();
        }));
        // Both streams are observed on the main thread because their handlers touch views.
        disposables.add(liveRoom.getLiveShowVM().getObservableOfSellProducts().observeOn(AndroidSchedulers.getMainThread()).subscribe(products -> {
            updateProductList(products);
        }));
        disposables.add(liveRoom.getLiveShowVM().getObservableOfProductCount().observeOn(AndroidSchedulers.getMainThread()).subscribe(count -> {
            setTvCount(count.intValue());
        }));
    }

    private void updateProductList(List<LPLiveProductModel> products) {
        productAdapter.setData(products);
        // Posted so the check runs after the new rows are laid out; if the list is still too short
        // to scroll down, the next page is requested right away, which repeats until the list
        // fills the screen or no more data changes it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (!recyclerView.canScrollVertically(2)) {
                    // Unlike the touch and scroll listeners, this path does not read or update
                    // `lastLoadTime`.
                    liveRoom.getLiveShowVM().requestNextPage();
                }
            }
        });
    }

    private void openUrlWithUid(String url, String uid) {
        String condition="?";
        // Picks the separator from the existing query string: "a.com/p" becomes
        // "a.com/p?flowUid=…" and "a.com/p?x=1" becomes "a.com/p?x=1&flowUid=…", with the value
        // taken from `AppCache`.
        if(url.contains("?")){
            condition="&";
        }
        url =url.trim()+condition+"flowUid="+ AppCache.INSTANCE.getFlowNo();
        FileViewExtKtKt.openInBrowser(url,requireContext());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_show_shop;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        hideBackground();
    }

    @Override
    public void onDestroyView() {
        // The close listener is told first, then every subscription made in `subscribe` is
        // disposed so no stream updates views that are gone.
        super.onDestroyView();
        if (closeListener != null) {
            closeListener.onClose();
        }
        LPRxUtils.dispose(disposables);
    }


    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentBackgroundColor(Color.TRANSPARENT);
        view.findViewById(R.id.live_show_product_close_bg).setOnClickListener(v -> dismissAllowingStateLoss());
        // Built before the list is bound, and it reads `liveRoom` at once, so `setLiveRoom` must
        // already have been called.
        productAdapter = new ProductAdapter(liveRoom);
        tvCount = view.findViewById(R.id.tv_count);
        detailWebView = view.findViewById(R.id.live_show_product_detail_webview);
        // The detail web view hides itself when it reports an action through its listener.
        detailWebView.setOnOptListener(() -> {
            detailWebView.setVisibility(View.GONE);
        });
        emptyIcon = view.findViewById(R.id.live_show_product_empty_icon);
        emptyDesc = view.findViewById(R.id.live_show_product_empty_desc);
        emptyRefreshButton = view.findViewById(R.id.live_show_product_empty_refresh);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutWrapManager(getContext()));
        recyclerView.setAdapter(productAdapter);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 滚动到底了，加载下一页
                if (!recyclerView.canScrollVertically(2)) {
                    // For example, a touch 800 ms after the last request sends nothing, while one
                    // after 1200 ms sends a request and resets the timer.
                    if (new Date().getTime() - lastLoadTime > 1 * 1000) {
                        liveRoom.getLiveShowVM().requestNextPage();
                        lastLoadTime = new Date().getTime();
                    }
                }
                // Passes the event on to the list's own handling, so scrolling and clicks still
                // work after the check.
                return v.onTouchEvent(event);
            }
        });
        // Apply the last recorded scroll offset once, then reset it
        if (scrollOffset != -1) {
            final int offset = scrollOffset;
            scrollOffset = -1;
            recyclerView.post(() -> recyclerView.scrollBy(0, offset));
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            boolean isScrollingDown = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // 滚动到底了，加载下一页
                if (linearLayoutManager != null && newState == 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1 && isScrollingDown) {
                    if (new Date().getTime() - lastLoadTime > 1 * 1000) {
                        liveRoom.getLiveShowVM().requestNextPage();
                        lastLoadTime = new Date().getTime();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, starting from -1, a scroll of 30 gives 30 and a further scroll of
                // 20 gives 50, while upward scrolls subtract.
                isScrollingDown = dy > 0;
                // Holds the running total of vertical scrolling, which the view creation step
                // applies once.
                scrollOffset = Math.max(scrollOffset, 0) + dy;
            }
        });
        // The snapshot is shown before subscribing, so the list and count appear without waiting
        // for the streams to emit.
        updateProductList(liveRoom.getLiveShowVM().getSellProductsAll());
        setTvCount(liveRoom.getLiveShowVM().getProductCount());
        subscribe();
    }

    public void setLiveRoom(LiveRoom liveRoom) {
        this.liveRoom = liveRoom;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams wlp) {
        if (getContext() == null) {
            return;
        }
        // Fills the screen below the status bar. The context is cast to `Activity`, so the dialog
        // must be hosted by one.
        wlp.height = DisplayUtils.getScreenHeightPixels(getContext()) - DisplayUtils.getStatusBarHeight((Activity) getContext());
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.END | Gravity.BOTTOM;
        wlp.windowAnimations = R.style.BJYShowLiveBaseSendMsgDialogAnim;
    }


    /**
     * Besides being called when the view is destroyed, the listener must be set for the buy and
     * detail buttons to open anything.
     */
    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
