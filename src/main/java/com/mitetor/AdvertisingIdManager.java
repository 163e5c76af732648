package com.mitetor;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import com.mitetor.uluinterface.StringResultListener;

/**
 * Reads the device's advertising id from the advertising id service of Google Play services,
 * which the device offers if it has them. The listener hears once: onGetSuccess(id), or
 * onGetFail(reason) when there is no such service or it gives no id.
 */
public class AdvertisingIdManager implements ServiceConnection {
    public static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    public static final String SERVICE_PACKAGE = "com.google.android.gms";
    public static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private static AdvertisingIdManager instance;

    public Context context;
    public StringResultListener listener;
    public boolean bound;
    public boolean answered;

    public static synchronized AdvertisingIdManager getInstance() {
        if (instance == null) {
            instance = new AdvertisingIdManager();
        }
        return instance;
    }

    public void bindAdvertisingService(Activity activity, StringResultListener listener) {
        this.context = activity.getApplicationContext();
        this.listener = listener;
        this.answered = false;
        Intent intent = new Intent(SERVICE_ACTION);
        intent.setPackage(SERVICE_PACKAGE);
        // Released by unbindService even when the bind fails, as the platform asks.
        bound = true;
        boolean found;
        try {
            found = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            found = false;
        }
        if (!found) {
            answer(null, "advertising id service not available");
        }
    }

    /**
     * Called by the listener once it has its answer; safe when nothing is bound.
     */
    public void unbindService() {
        if (bound) {
            bound = false;
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException ignore) {
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, final IBinder service) {
        if (service == null) {
            answer(null, "advertising id service gave no binder");
            return;
        }
        // The binder call blocks, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = readId(service);
                    answer(id, TextUtils.isEmpty(id) ? "advertising id service gave no id" : null);
                } catch (Exception e) {
                    answer(null, "advertising id read failed: " + e);
                }
            }
        }).start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        answer(null, "advertising id service disconnected");
    }

    @Override
    public void onNullBinding(ComponentName name) {
        answer(null, "advertising id service gave no binder");
    }

    private static String readId(IBinder service) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            // The service's first call returns the id.
            service.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    private void answer(String id, String error) {
        StringResultListener target;
        synchronized (this) {
            if (answered || listener == null) {
                return;
            }
            answered = true;
            target = listener;
        }
        if (TextUtils.isEmpty(id)) {
            target.onGetFail(error);
        } else {
            target.onGetSuccess(id);
        }
    }
}
