// Stand-in for the LabelsView widget library (the app uses it as sx.common.view.LabelsView; no registry here serves it): only the members this app calls.
package sx.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A flow layout of text labels: one TextView per label, placed left to right and wrapped onto new
 * lines when the width runs out. Each label keeps its data item as its tag. A click reports the
 * label to the click listener and toggles its selection (single selection), unless the
 * intercept vetoes the change.
 */
public class LabelsView extends ViewGroup {

    /** Supplies the text shown for one data item. */
    public interface LabelTextProvider<T> {
        /**
         * setLabels rebuilds every child, one TextView per item with the item as its tag, and a
         * click runs onLabelClicked, which consults the intercept, updates selection and then
         * tells the listener. onMeasure and onLayout use the same wrap rule, a new line once the
         * next label plus spacing would exceed the padded width, so the positions laid out match
         * the measured size.
         */
        CharSequence getLabelText(TextView label, int position, T data);
    }

    /** Told about every click on a label. */
    public interface OnLabelClickListener {
        void onLabelClick(TextView label, Object data, int position);
    }

    /** Asked before a label's selection changes; returning true keeps the old state. */
    public interface OnSelectChangeIntercept {
        boolean onIntercept(TextView label, Object data, boolean oldSelect, boolean newSelect, int position);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#FF7A00");
    private static final int NORMAL_TEXT_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_BG_COLOR = Color.parseColor("#F2F2F2");
    private static final int SELECTED_BG_COLOR = Color.parseColor("#FFF1E5");

    private final int horizontalSpacing;
    private final int verticalSpacing;
    private final int labelPaddingH;
    private final int labelPaddingV;

    private OnLabelClickListener onLabelClickListener;
    private OnSelectChangeIntercept onSelectChangeIntercept;

    private final OnClickListener labelClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            onLabelClicked((TextView) v);
        }
    };

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes go only to the superclass, so spacing, padding, text size and colors are
        // always these fixed values. The real LabelsView reads its label text color, size,
        // background and margins from its XML attributes.
        horizontalSpacing = dp(8);
        verticalSpacing = dp(8);
        labelPaddingH = dp(10);
        labelPaddingV = dp(4);
    }

    /** Shows the given strings as labels; each label's data is its string. */
    public void setLabels(List<String> labels) {
        setLabels(labels, new LabelTextProvider<String>() {
            @Override
            public CharSequence getLabelText(TextView label, int position, String data) {
                return data;
            }
        });
    }

    /** Shows one label per item, its text taken from the provider. A null list clears the view. */
    public <T> void setLabels(List<T> labels, LabelTextProvider<T> provider) {
        removeAllViews();
        if (labels != null) {
            for (int i = 0; i < labels.size(); i++) {
                T data = labels.get(i);
                TextView label = newLabel();
                label.setTag(data);
                CharSequence text = provider != null ? provider.getLabelText(label, i, data)
                        : (data == null ? null : String.valueOf(data));
                label.setText(text);
                addView(label);
            }
        }
        requestLayout();
    }

    /** Same as {@link #setLabels(List, LabelTextProvider)}. */
    public <T> void setData(List<T> labels, LabelTextProvider<T> provider) {
        setLabels(labels, provider);
    }

    /** The positions of the selected labels, in label order. */
    public List<Integer> getSelectLabels() {
        List<Integer> positions = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).isSelected()) {
                positions.add(i);
            }
        }
        return positions;
    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        onLabelClickListener = listener;
    }

    public void setOnSelectChangeIntercept(OnSelectChangeIntercept intercept) {
        onSelectChangeIntercept = intercept;
    }

    private void onLabelClicked(TextView label) {
        int position = indexOfChild(label);
        if (position < 0) {
            return;
        }
        Object data = label.getTag();
        boolean oldSelect = label.isSelected();
        boolean newSelect = !oldSelect;
        boolean intercepted = onSelectChangeIntercept != null
                && onSelectChangeIntercept.onIntercept(label, data, oldSelect, newSelect, position);
        if (!intercepted) {
            // This stub always uses single selection. The real LabelsView chooses its selection
            // mode (none, single or multiple) through its selectType setting.
            if (newSelect) {
                // single selection: the newly selected label replaces any other
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(false);
                }
            }
            label.setSelected(newSelect);
        }
        if (onLabelClickListener != null) {
            onLabelClickListener.onLabelClick(label, data, position);
        }
    }

    private TextView newLabel() {
        TextView label = new TextView(getContext());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setPadding(labelPaddingH, labelPaddingV, labelPaddingH, labelPaddingV);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setTextColor(new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{SELECTED_COLOR, NORMAL_TEXT_COLOR}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected},
                roundRect(SELECTED_BG_COLOR, SELECTED_COLOR));
        background.addState(new int[]{}, roundRect(NORMAL_BG_COLOR, NORMAL_BG_COLOR));
        label.setBackground(background);
        label.setClickable(true);
        label.setOnClickListener(labelClick);
        label.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return label;
    }

    private GradientDrawable roundRect(int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(dp(4));
        drawable.setColor(fill);
        drawable.setStroke(Math.max(1, dp(1)), stroke);
        return drawable;
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        boolean bounded = widthMode != MeasureSpec.UNSPECIFIED;
        int maxLineWidth = widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int totalHeight = 0;
        boolean lineHasChild = false;
        int childWidthSpec = bounded
                ? MeasureSpec.makeMeasureSpec(Math.max(0, maxLineWidth), MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int needed = lineHasChild ? lineWidth + horizontalSpacing + w : w;
            if (lineHasChild && bounded && needed > maxLineWidth) {
                widest = Math.max(widest, lineWidth);
                totalHeight += lineHeight + verticalSpacing;
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth = needed;
                lineHeight = Math.max(lineHeight, h);
            }
            lineHasChild = true;
        }
        if (lineHasChild) {
            widest = Math.max(widest, lineWidth);
            totalHeight += lineHeight;
        }

        int width = resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
                Math.max(height, getSuggestedMinimumHeight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int right = r - l - getPaddingRight();
        int x = left;
        int y = getPaddingTop();
        int lineHeight = 0;
        boolean lineHasChild = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (lineHasChild && x + horizontalSpacing + w > right) {
                x = left;
                y += lineHeight + verticalSpacing;
                lineHeight = 0;
                lineHasChild = false;
            }
            if (lineHasChild) {
                x += horizontalSpacing;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            lineHeight = Math.max(lineHeight, h);
            lineHasChild = true;
        }
    }
}
