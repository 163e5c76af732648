/*
 * Tap handler for the right half icon: it brings back the full hideIcon and lets the five-second
 * countdown run again from the beginning.
 */
package com.mitetor.view;

import android.view.View;

public class RightHalfIconClickListener implements View.OnClickListener
{
    public final FloatButtonManager manager;
    public RightHalfIconClickListener(final FloatButtonManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onClick(final View view) {
        FloatButtonManager.getRightHalfIcon(this.manager).setVisibility(View.GONE);
        // Cancel comes before start, so the restart begins a fresh countdown.
        FloatButtonManager.getHideTimer(this.manager).cancel();
        FloatButtonManager.getHideIcon(this.manager).setVisibility(View.VISIBLE);
        FloatButtonManager.getHideTimer(this.manager).start();
    }
}
