/*
 * Lays out child views left to right in rows that wrap, like a flow layout. onMeasure measures
 * each child against the parent's specs, then replaces a non-exact width with the one-row width
 * and a non-exact height with the wrapped height. onLayout places the children with the same
 * wrapping rule, so computeHeight and layoutChildren must stay in step or the measured height will
 * not match the drawn rows. horizontalSpacing goes between neighbours on a row and verticalSpacing
 * between rows; both are set through the public fields or setters.
 */
package com.mitetor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoAddUtils extends ViewGroup
{

    public int   horizontalSpacing;
    public int   verticalSpacing;
    public Context context;

    /**
     * Replays the row breaks of layoutChildren on the offered width. It returns the padding, plus
     * each row's tallest child, plus verticalSpacing between rows. Children must already be
     * measured.
     */
    private int computeHeight(int widthSize)
    {
        int width = widthSize - getPaddingLeft() - getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        int lineWidth = width;
        int lineHeight = 0;
        int count = 0;

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);

            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            int addFrontWidth = (i == 0 ? cWidth : horizontalSpacing + cWidth);

            // Example: inner width 300, spacing 10, children 100 wide. The first child leaves 200;
            // the second needs 110 and leaves 90; the third needs 110 and starts a new row. A
            // child wider than the whole row still gets a row of its own.
            if (lineWidth < addFrontWidth)
            {
                height += lineHeight;
                if (i > 0)
                    height += verticalSpacing;

                lineWidth = width;
                lineHeight = 0;
                count = 0;
            }

            cWidth = (count == 0) ? cWidth : horizontalSpacing + cWidth;

            lineHeight = Math.max(lineHeight, cHeight);
            lineWidth -= cWidth;
            count++;
        }

        return height + lineHeight;
    }

    /**
     * Width of all children on one row, with spacing and padding, capped at widthSize as soon as
     * the running sum reaches it.
     */
    private int computeWidth(int widthSize)
    {
        int width = getPaddingLeft() + getPaddingRight();

        for (int i = 0; i < getChildCount(); i++)
        {
            if (i > 0)
                width += horizontalSpacing;
            width += getChildAt(i).getMeasuredWidth();
            if (width >= widthSize)
                return widthSize;
        }

        return width;
    }

    public int getHorizontalSpacing()
    {
        return horizontalSpacing;
    }

    public int getVerticalSpacing()
    {
        return verticalSpacing;
    }

    /**
     * Only this constructor stores context. It passes null attrs, so both spacings stay 0 unless
     * set later.
     */
    public AutoAddUtils(Context context)
    {
        this(context, null);
        this.context = context;
    }

    public AutoAddUtils(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public AutoAddUtils(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The defaults of 0 horizontal and 18 vertical apply only to views inflated with
        // attributes.
        if (attrs != null)
        {
            horizontalSpacing = 0;
            verticalSpacing = 18;
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b)
    {
        layoutChildren();
    }

    private void layoutChildren()
    {
        int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();

        int width = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
        int lineWidth = width;
        int lineHeight = 0;
        int linecount = 0;

        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);

            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            int addFrontWidth = (i == 0 ? childWidth : horizontalSpacing + childWidth);

            if (lineWidth < addFrontWidth)
            {
                y += lineHeight;
                if (i > 0)
                    y += verticalSpacing;
                x = getPaddingLeft();

                lineWidth = width;
                lineHeight = 0;
                linecount = 0;
            }

            int advance = (linecount == 0) ? childWidth : horizontalSpacing + childWidth;

            lineHeight = Math.max(lineHeight, childHeight);
            x += advance;
            // x is already advanced past the child, so its right edge is x and any horizontal
            // spacing falls to its left.
            child.layout(x - childWidth, y, x, y + childHeight);

            lineWidth -= advance;
            linecount++;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View childView = this.getChildAt(i);
            // Children are measured first because computeWidth and computeHeight read their
            // measured sizes.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);
        }

        int childWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (childWidthMode != MeasureSpec.EXACTLY)
        {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(computeWidth(widthSize), childWidthMode);
        }

        int childHeightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (childHeightMode != MeasureSpec.EXACTLY)
        {
            // Height wraps against the offered width size, even when the width mode was not
            // EXACTLY. Passed on as EXACTLY, as super.onMeasure keeps no UNSPECIFIED size (a
            // scrolling parent's).
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(computeHeight(widthSize), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setHorizontalSpacing(int horizontalSpacing)
    {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing)
    {
        this.verticalSpacing = verticalSpacing;
    }
}
