package com.mitetor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text that shows its first COLLAPSED_LINES lines and opens to the whole text when tapped (a
 * second tap closes it). The line count is known only once the text is laid out, so each new text
 * shows in full and posts a ContentTextRefreshTask that applies the state then.
 */
public class ContentTextView extends TextView implements View.OnClickListener
{
    public static final int COLLAPSED_LINES = 3;
    public boolean expanded;
    // Set once the text has been laid out
    public boolean measured;

    public ContentTextView(final Context context) {
        super(context);
        this.setOnClickListener(this);
    }

    public ContentTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(this);
    }

    public static void applyState(final ContentTextView view, final boolean measured) {
        view.measured = measured;
        view.applyState();
    }

    private void applyState() {
        final boolean collapse = this.measured && !this.expanded && this.getLineCount() > COLLAPSED_LINES;
        this.setMaxLines(collapse ? COLLAPSED_LINES : Integer.MAX_VALUE);
        this.setEllipsize(collapse ? TextUtils.TruncateAt.END : null);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs from TextView's constructor, before this class's fields are set
        this.measured = false;
        this.applyState();
        this.post(new ContentTextRefreshTask(this));
    }

    @Override
    public void onClick(final View view) {
        this.expanded = !this.expanded;
        this.applyState();
    }
}
