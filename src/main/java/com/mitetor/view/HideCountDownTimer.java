/*
 * Countdown that, when it finishes, replaces the manager's hideIcon with the half icon on its
 * current side; the ticks are ignored. The manager creates it in createHideTimer and restarts it
 * whenever the button is shown, moved or restored.
 */
package com.mitetor.view;

import android.os.CountDownTimer;
import android.view.View;

public class HideCountDownTimer extends CountDownTimer
{
    public final FloatButtonManager manager;
    public HideCountDownTimer(final FloatButtonManager manager, final long millisInFuture, final long countDownInterval)
    {
        super(millisInFuture, countDownInterval);
        this.manager = manager;
    }

    @Override
    public void onFinish() {
        FloatButtonManager.getHideIcon(this.manager).setVisibility(View.GONE);
        FloatButtonManager.getHideTimer(this.manager).cancel();
        // Any side other than the left one shows the right half icon.
        if (FloatButtonManager.getCurrentSide(this.manager) == FloatButtonManager.getLeftSide(this.manager)) {
            FloatButtonManager.getLeftHalfIcon(this.manager).setVisibility(View.VISIBLE);
        }
        else {
            FloatButtonManager.getRightHalfIcon(this.manager).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTick(final long millisUntilFinished) {
    }
}
