package com.mitetor.ui;

/**
 * Closes the pay page for the page's JS bridge, off the bridge's own thread.
 */
public class CloseActivityThread extends Thread {

    public final ThirdPayWebviewActivity.CloseBridge bridge;

    public CloseActivityThread(ThirdPayWebviewActivity.CloseBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        bridge.owner.finish();
    }
}
