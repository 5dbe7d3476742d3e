/*
 * Stand-in for the host game SDK's U8SDK (outside code, not part of this project): it holds the
 * Activity and params that the host hands it, and runs work on the main thread.
 */
package com.u8.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class U8SDK {

    private static final U8SDK INSTANCE = new U8SDK();

    private Activity context;

    private SDKParams params;

    public static U8SDK getInstance() {
        return INSTANCE;
    }

    /**
     * The host's call that hands the SDK its Activity and params.
     */
    public void init(Activity context, SDKParams params) {
        this.context = context;
        this.params = params;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return params;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
