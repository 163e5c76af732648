/*
 * Touches go first through onInterceptTouchEvent, which lets a child keep a gesture until it moves
 * past the touch slop. After that they go through onTouchEvent, which scrolls and, on release,
 * calls settle. settle picks the target, stores startValue and endValue and starts a 200 ms
 * animator, which the next ACTION_DOWN cancels. onMeasure lets the content be taller than the
 * view, and clamp keeps every scroll inside it.
 */
package com.mitetor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical LinearLayout whose content may be taller than itself. It takes vertical drags from
 * its children (they keep taps) and scrolls the content with them; on release the content settles
 * on the nearest child: an animator (InterceptLayoutAnimListener) runs the scroll from startValue
 * to endValue through the update listener.
 */
public class InterceptYLinearLayout extends LinearLayout
{
    public interface OnValueChangedListener
    {
        void onValueChanged(long value);
    }

    // The default update listener: scrolls the layout to each value
    public static class ScrollUpdater implements OnValueChangedListener
    {
        public final InterceptYLinearLayout layout;
        public ScrollUpdater(final InterceptYLinearLayout layout)
        {
            this.layout = layout;
        }

        @Override
        public void onValueChanged(final long value) {
            this.layout.scrollTo(0, (int)value);
        }
    }

    /**
     * Scroll positions at the start and end of the settle animation; settle sets them and the
     * static getters return them.
     */
    public long startValue;
    public long endValue;
    public OnValueChangedListener updateListener;
    public ValueAnimator animator;
    public float downY;
    public float lastY;
    public boolean dragging;
    public int touchSlop;

    public InterceptYLinearLayout(final Context context) {
        super(context);
        this.init(context);
    }

    public InterceptYLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    private void init(final Context context) {
        this.setOrientation(VERTICAL);
        // Distance in pixels a finger must move before a gesture counts as a drag.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.updateListener = new ScrollUpdater(this);
    }

    public static long getStartValue(final InterceptYLinearLayout layout) {
        return layout.startValue;
    }

    public static long getEndValue(final InterceptYLinearLayout layout) {
        return layout.endValue;
    }

    public static OnValueChangedListener getUpdateListener(final InterceptYLinearLayout layout) {
        return layout.updateListener;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Children take their whole height; this view keeps the height its parent gives
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // resolveSize keeps the content height unless the parent limits it: content of 1800 px
        // with an exact 1000 px gives 1000, and with at most 2000 px gives 1800.
        this.setMeasuredDimension(this.getMeasuredWidth(), resolveSize(this.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downY = event.getY();
                // downY and lastY are set here as well, because once this method returns true the
                // child gets a cancel and onTouchEvent sees only the moves that follow.
                this.lastY = this.downY;
                this.dragging = false;
                if (this.animator != null) {
                    this.animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - this.downY) > this.touchSlop) {
                    this.dragging = true;
                }
                break;
            default:
                // Up and cancel clear the flag, so a tap that never moved past the slop stays with
                // the child.
                this.dragging = false;
                break;
        }
        return this.dragging;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {
            // Reached when no child took the down, so the drag is measured from here.
            case MotionEvent.ACTION_DOWN:
                this.downY = event.getY();
                this.lastY = this.downY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up scrolls the content up: lastY 500 and y 470 add 30 to the
                // scroll.
                this.scrollTo(0, this.clamp(this.getScrollY() + (int)(this.lastY - event.getY())));
                this.lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.dragging = false;
                this.settle();
                break;
        }
        // Returning true keeps the rest of the gesture coming here.
        return true;
    }

    // The scroll stays between 0 and the part of the content that does not fit
    private int clamp(final int scrollY) {
        final int count = this.getChildCount();
        // With the last child's bottom at 1800, no bottom padding and a height of 1000, the scroll
        // stays within 0 to 800. Content shorter than the view gives a negative upper bound, so
        // the result is 0.
        final int contentBottom = count == 0 ? 0 : this.getChildAt(count - 1).getBottom() + this.getPaddingBottom();
        return Math.max(0, Math.min(scrollY, contentBottom - this.getHeight()));
    }

    private void settle() {
        int target = 0;
        for (int i = 0; i < this.getChildCount(); i++) {
            final int top = this.getChildAt(i).getTop();
            // Strict less-than keeps the first of two equally near tops. With tops 0, 600 and 1200
            // and a scroll of 700, the target is 600.
            if (Math.abs(top - this.getScrollY()) < Math.abs(target - this.getScrollY())) {
                target = top;
            }
        }
        this.startValue = this.getScrollY();
        // A child top past the largest scroll is clamped, so the last child settles with the
        // content's end at the bottom edge.
        this.endValue = this.clamp(target);
        this.animator = ValueAnimator.ofFloat(0f, 1f);
        this.animator.setDuration(200);
        this.animator.addUpdateListener(new InterceptLayoutAnimListener(this));
        this.animator.start();
    }
}
