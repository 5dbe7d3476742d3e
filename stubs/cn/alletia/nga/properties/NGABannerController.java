/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt).
 */
package cn.alletia.nga.properties;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public class NGABannerController extends NGAdController {

    private final ViewGroup container;

    private View banner;

    NGABannerController(NGAdListener listener, ViewGroup container) {
        super(listener);
        this.container = container;
    }

    /**
     * Puts a plain grey bar into the container.
     */
    public void showAd() {
        banner = new View(container.getContext());
        banner.setBackgroundColor(Color.GRAY);
        container.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, 150);
        listener.onShowAd();
    }

    public void closeAd() {
        container.removeView(banner);
        banner = null;
        listener.onCloseAd();
    }
}
