/*
 * Keeps pinnedHeight of the app bar on screen while the rest scrolls away. The limit comes from
 * the constructor; onLayoutChild sets maxOffset to the scroll range minus pinnedHeight before each
 * layout. setTopAndBottomOffset holds offsets at -maxOffset once reached and sets clamped. While
 * clamped is set, onNestedPreScroll stops passing pre-scrolls to the superclass.
 */
package sx.common.behavior;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class AppBarBehavior extends AppBarLayout.Behavior {

    private int maxOffset = 0;
    private int pinnedHeight = 0;
    private boolean clamped = false;

    /**
     * There is no (Context, AttributeSet) constructor, so this behavior is attached from code
     * rather than from layout XML.
     */
    public AppBarBehavior(int pinnedHeight) {
        this.pinnedHeight = pinnedHeight;
    }

    private void updateMaxOffset(CoordinatorLayout parent, AppBarLayout appBar) {
        // Example: a scroll range of 300 with pinnedHeight 80 gives maxOffset 220, so the bar
        // rises 220 and the last 80 stay visible.
        maxOffset = appBar.getTotalScrollRange() - pinnedHeight;
    }

    // Keeps pinnedHeight of the app bar visible by clamping the offset
    @Override
    public boolean setTopAndBottomOffset(int offset) {
        // With maxOffset 220, an offset of -250 becomes -220 and sets clamped, while -100 passes
        // through and clears it.
        if (maxOffset <= Math.abs(offset)) {
            clamped = true;
            offset = -maxOffset;
        } else clamped = false;

        return super.setTopAndBottomOffset(offset);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, AppBarLayout abl, int layoutDirection) {
        updateMaxOffset(parent, abl);
        return super.onLayoutChild(parent, abl, layoutDirection);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, @NonNull AppBarLayout appBar, View target, int dx, int dy, int[] consumed, int type) {
        // While clamped, the pre-scroll is not handed on, so consumed stays as it arrived.
        if (!clamped) super.onNestedPreScroll(parent, appBar, target, dx, dy, consumed, type);
    }
}
