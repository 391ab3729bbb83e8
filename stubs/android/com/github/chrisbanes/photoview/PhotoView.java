// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry here serves: only the members this app calls.
// Shows its drawable fitted; a double tap toggles between fit and 2x around the tapped point, and a
// single tap (confirmed, so not part of a double tap) goes to the click listener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private static final float MEDIUM_SCALE = 2f;

    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                toggleScale(e.getX(), e.getY());
                return true;
            }
        });
    }

    // Touches go only through the gesture detector, so the two taps of a double tap do not click;
    // the click listener stays on the view as usual, so performClick() reaches it.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void toggleScale(float x, float y) {
        if (getScaleX() > 1f) {
            setScaleX(1f);
            setScaleY(1f);
        } else {
            setPivotX(x);
            setPivotY(y);
            setScaleX(MEDIUM_SCALE);
            setScaleY(MEDIUM_SCALE);
        }
    }
}
