/*
 * Caps how far the app bar can scroll up. Before each layout, onLayoutChild recomputes maxOffset
 * from the bar's total scroll range. setTopAndBottomOffset then holds any offset whose size
 * reaches maxOffset at -maxOffset and records that in clamped. While clamped is set,
 * onNestedPreScroll skips the default pre-scroll handling.
 */
package sx.base.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class MaxHeightAppBarBehavior extends AppBarLayout.Behavior {

    private int maxOffset;
    private int pinnedHeight;
    private boolean clamped;

    private void updateMaxOffset(CoordinatorLayout parent, AppBarLayout appBar) {
        // The limit is refreshed on every layout, so it follows changes in the bar's scroll range;
        // for example, a range of 300 with pinnedHeight 0 gives maxOffset 300.
        maxOffset = appBar.getTotalScrollRange() - pinnedHeight;
    }

    // Stops the app bar from scrolling past maxOffset and remembers when it is held there
    @Override
    public boolean setTopAndBottomOffset(int offset) {
        // Math.abs ignores the sign: with maxOffset 300, both -300 and -450 become -300 and set
        // clamped, while -120 passes through unchanged and clears it.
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
        // While clamped, the pre-scroll is not handed to the superclass, so the consumed array is
        // left as it arrived.
        if (!clamped) super.onNestedPreScroll(parent, appBar, target, dx, dy, consumed, type);
    }
}
