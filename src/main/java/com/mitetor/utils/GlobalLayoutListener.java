/*
 * Forwards every global layout pass of the watched view tree to its owner's adjustContentHeight,
 * so content height is rechecked after each layout.
 */
package com.mitetor.utils;

import android.view.ViewTreeObserver;

public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final SoftKeyboardResizer owner;

	public GlobalLayoutListener(SoftKeyboardResizer softKeyboardResizer) {
		owner = softKeyboardResizer;
	}

	@Override
	public void onGlobalLayout() {
		owner.adjustContentHeight();
	}
}
