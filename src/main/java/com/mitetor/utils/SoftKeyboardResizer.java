/*
 * Shrinks an activity's content view to the visible window height while something such as the soft
 * keyboard covers much of the screen, and restores full root height otherwise, rechecking on every
 * layout pass through GlobalLayoutListener.
 */
package com.mitetor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class SoftKeyboardResizer {

	public FrameLayout.LayoutParams contentParams;
	public View contentView;

	public int previousHeight;

	public static void attachTo(Activity activity) {
		// The instance stays reachable through the listener it registers, so no reference needs to
		// be kept.
		new SoftKeyboardResizer(activity);
	}

	public SoftKeyboardResizer(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new GlobalLayoutListener(this));
		contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	public void adjustContentHeight() {
		int visibleHeight = getVisibleHeight();

		if (visibleHeight != previousHeight) {
			int rootHeight = contentView.getRootView().getHeight();
			int heightDifference = rootHeight - visibleHeight;

			// Hidden area over a quarter of root height counts as covered: root 1920 and visible
			// 1000 leave 920, which is over 480, so the height becomes 1000.
			if (heightDifference > (rootHeight / 4)) {
				contentParams.height = rootHeight - heightDifference;
			} else {
				contentParams.height = rootHeight;
			}
			contentView.requestLayout();

			previousHeight = visibleHeight;
		}
	}

	private int getVisibleHeight() {
		Rect rect = new Rect();
		contentView.getWindowVisibleDisplayFrame(rect);
		return (rect.bottom - rect.top);
	}
}
