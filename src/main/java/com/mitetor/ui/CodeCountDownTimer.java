/*
 * Drives the resend countdown of a FindPasswordDialog. On each tick the send button shows the
 * remaining whole seconds and the resend view is hidden; when the timer ends the two swap back. It
 * reaches the dialog's views through the SendCodeClickListener that created it, so it only ever
 * changes that listener's dialog.
 */
package com.mitetor.ui;

import android.os.CountDownTimer;
import android.view.View;

//倒计时
public class CodeCountDownTimer extends CountDownTimer {

    public final SendCodeClickListener listener;

    public CodeCountDownTimer(SendCodeClickListener sendCodeClickListener, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.listener = sendCodeClickListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: with a 60000 ms timer and 1000 ms ticks, 59400 ms left shows
        // 59.
        int second = (int) (millisUntilFinished / 1000);
        if (FindPasswordDialog.getSendButton(listener.dialog).getVisibility() == View.GONE) {
            FindPasswordDialog.getSendButton(listener.dialog).setVisibility(View.VISIBLE);
        }
        if (FindPasswordDialog.getResendView(listener.dialog).getVisibility() == View.VISIBLE) {
            FindPasswordDialog.getResendView(listener.dialog).setVisibility(View.GONE);
        }
        FindPasswordDialog.getSendButton(listener.dialog).setText(second + "");
    }

    @Override
    public void onFinish() {
        if (FindPasswordDialog.getSendButton(listener.dialog).getVisibility() == View.VISIBLE) {
            FindPasswordDialog.getSendButton(listener.dialog).setVisibility(View.GONE);
        }
        if (FindPasswordDialog.getResendView(listener.dialog).getVisibility() == View.GONE) {
            FindPasswordDialog.getResendView(listener.dialog).setVisibility(View.VISIBLE);
        }
    }
}
