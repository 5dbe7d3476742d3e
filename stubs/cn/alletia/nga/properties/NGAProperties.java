/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt).
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.text.TextUtils;

/**
 * What an ad request carries; NGASDK.loadAd hands it to load().
 */
public abstract class NGAProperties<L extends NGAdListener> {

    /**
     * The code given to onErrorAd when the app id or position id is missing.
     */
    public static final int ERROR_MISSING_ID = 1001;

    private final String appId;

    private final String posId;

    protected L listener;

    protected NGAProperties(Activity activity, String appId, String posId) {
        this.appId = appId;
        this.posId = posId;
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /**
     * Requests the ad, then hands a controller over when both ids are given.
     */
    public void load() {
        if (listener == null) {
            return;
        }
        listener.onRequestAd();
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            listener.onErrorAd(ERROR_MISSING_ID, "appId or posId is missing");
        } else {
            listener.onReadyAd(newController());
        }
    }

    protected abstract NGAdController newController();
}
