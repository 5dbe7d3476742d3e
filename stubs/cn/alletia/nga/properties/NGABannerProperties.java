/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt).
 */
package cn.alletia.nga.properties;

import android.app.Activity;
import android.view.ViewGroup;

public class NGABannerProperties extends NGAProperties<NGABannerListener> {

    private final ViewGroup container;

    public NGABannerProperties(Activity activity, String appId, String posId, ViewGroup container) {
        super(activity, appId, posId);
        this.container = container;
    }

    @Override
    protected NGAdController newController() {
        return new NGABannerController(listener, container);
    }
}
