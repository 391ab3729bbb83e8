/*
 * A scrolling-view behavior that, on top of the superclass's placement below the app bar, sets the
 * child's bottom padding from the app bar's position each time the bar changes. The padding equals
 * how much of the bar can still scroll away. The child is laid out again only when that value
 * changes.
 */
package sx.common.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {
        super();
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        // The (Context, AttributeSet) constructor lets layouts name this class in
        // app:layout_behavior.
        super(context, attrs);
    }

    private int getAppBarBottom(AppBarLayout appBarLayout) {
        // Top runs from 0 when expanded to minus the scroll range when collapsed; with a range of
        // 200 and top -50 this returns 150, and 0 once fully collapsed.
        return appBarLayout.getTotalScrollRange() + appBarLayout.getTop();
    }


    // Pads the child's bottom so its end stays visible while the app bar is not fully collapsed
    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull View child, @NonNull View dependency) {
        // The first dependency is cached and reused on later calls; the cast relies on the
        // superclass depending only on AppBarLayout.
        if (this.appBarLayout == null) this.appBarLayout = (AppBarLayout) dependency;

        boolean consumed = super.onDependentViewChanged(parent, child, dependency);

        int newPadding = getAppBarBottom(appBarLayout);
        // The padding is compared before it is set, so requestLayout runs only on a real change.
        boolean paddingChanged = newPadding != child.getPaddingBottom();
        if (paddingChanged) {
            child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), newPadding);
            child.requestLayout();
        }

        // Returning true tells CoordinatorLayout that the child changed, either through the new
        // padding or through the superclass's repositioning.
        return paddingChanged || consumed;
    }
}
