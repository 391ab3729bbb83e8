/*
 * Renders video into a SurfaceView wrapped by a TXCloudVideoView and keeps that surface sized
 * inside a FrameLayout container. Changes to fill mode, rotation, video size and container layout
 * all lead to updateLayoutParams. That method, posted through c, centres and letterboxes the
 * surface for Fit and stretches it to the parent otherwise.
 */
package rtc.video;

import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.baijiayun.utils.LogUtil;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.jaltavia.sdk.BRTCDef;
import org.jaltavia.sdk.BRTCVideoView;

class TXVideoCanvas extends BRTCVideoView {
    private SurfaceView surfaceView;
    private int videoWidth;
    private int videoHeight;
    private FrameLayout container;

    TXVideoCanvas(Context context) {
        super(context);
    }

    /**
     * Scales by the smaller of the two container-to-video ratios. For a 1080x1920 container and
     * 640x360 video, the ratios are 1.6875 and 5.33, so the surface becomes 1080x607. A zero video
     * size fills the container.
     */
    private Pair<Integer, Integer> computeFitSize() {
        if (videoWidth == 0 || videoHeight == 0) {
            return new Pair<>(container.getWidth(), container.getHeight());
        }
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        float ratio = Math.min(containerWidth * 1.0f / videoWidth, containerHeight * 1.0f / videoHeight);
        return new Pair<>((int) (videoWidth * ratio), (int) (videoHeight * ratio));
    }

    private void updateLayoutParams() {

        c.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                // Null until the surface has a parent, which the posted addView in attachContainer
                // gives it.
                if (layoutParams == null) {
                    return;
                }
                if (f == BRTCDef.BRTCVideoFillMode.BRTCVideoFillMode_Fit) {
                    // 居中显示
                    Pair<Integer, Integer> size = computeFitSize();
                    layoutParams.width = size.first;
                    layoutParams.height = size.second;
                    layoutParams.gravity = Gravity.CENTER;
                } else {
                    // 居中裁剪
                    layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                }
                surfaceView.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    protected void b() {
        // Recreates the surface and its wrapper, then passes the current values through c, d and e
        // so the new wrapper starts with them.
        surfaceView = new SurfaceView(a);
        b = new TXCloudVideoView(surfaceView);
        c(e_4, d);
        d(f);
        e(g);
    }

    @Override
    public void c(boolean mirror, boolean render) {
        TXCloudVideoView txCloudVideoView = (TXCloudVideoView) b;

        LogUtil.i("BRTCTXCanvas", "setMirror: " + mirror);
        txCloudVideoView.setMirror(mirror);
    }

    @Override
    public void d(BRTCDef.BRTCVideoFillMode fillMode) {
        this.f = fillMode;
        TXCloudVideoView txCloudVideoView = (TXCloudVideoView) b;
        switch (fillMode) {
            case BRTCVideoFillMode_Fill:
                txCloudVideoView.setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN);
                break;
            default:
                txCloudVideoView.setRenderMode(TXLiveConstants.RENDER_MODE_ADJUST_RESOLUTION);
                break;
        }
        updateLayoutParams();
    }

    @Override
    public void e(int rotation) {
        // Kept in g so b can reapply it to a recreated wrapper.
        this.g = rotation;
        ((TXCloudVideoView) b).setRenderRotation(rotation);
        updateLayoutParams();
    }

    @Override
    public void f(final boolean zOrderMediaOverlay) {
        c.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setZOrderMediaOverlay(zOrderMediaOverlay);
                container.removeAllViews();
                container.addView(surfaceView, surfaceView.getLayoutParams());
            }
        });
    }


    /**
     * Relays out only when the size actually changes.
     */
    void setVideoSize(int width, int height) {
        int oldW = videoWidth;
        int oldH = videoHeight;
        videoWidth = width;
        videoHeight = height;

        if (oldW != width || oldH != height) {
            updateLayoutParams();
        }
    }

    /**
     * The container must be a FrameLayout. The listener refits the surface when the container's
     * bounds change, because computeFitSize reads its width and height, which are zero before the
     * first layout.
     */
    void attachContainer(View container) {
        this.container = (FrameLayout) container;
        c.post(new Runnable() {
            @Override
            public void run() {
                TXVideoCanvas.this.container.addView(surfaceView);
            }
        });
        this.container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                    updateLayoutParams();
                }
            }
        });
    }
}
