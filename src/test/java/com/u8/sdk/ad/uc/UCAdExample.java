/*
 * Runs the UC ad adapter once through each kind of ad in a Robolectric activity, so the listener
 * calls can be watched, with no assertions. The host's U8SDK.init has to come before new UCAd. The
 * first banner is placed by gravity and the second goes into a given container. The loaded reward
 * video is played through the handle its listener received.
 */
package com.u8.sdk.ad.uc;

import android.app.Activity;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/**
 * The host SDK's part: run with mvn test -Dtest=UCAdExample
 */
@RunWith(RobolectricTestRunner.class)
public class UCAdExample {

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> values = new HashMap<>();
        values.put("UC_AD_APP_ID", "example-app");
        values.put("UC_AD_BANNER_POS_ID", "example-banner");
        values.put("UC_AD_POP_POS_ID", "example-popup");
        values.put("UC_AD_VIDEO_POS_ID", "example-video");
        // Must run before new UCAd, because the adapter starts the ad SDK from the params U8SDK
        // holds; UCAdTest shows a failure logged when those params are empty.
        U8SDK.getInstance().init(activity, new SDKParams(values));
        UCAd ad = new UCAd(activity);

        ad.showBannerAd(Gravity.BOTTOM, new RecordingListener("banner at bottom"));
        FrameLayout container = new FrameLayout(activity);
        // Attaches a full-width container 150 pixels high, which the next call fills with a
        // banner.
        activity.addContentView(container, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 150));
        ad.showBannerAd(container, new RecordingListener("banner in container"));
        ad.closeBannerAd();
        ad.showPopupAd(new RecordingListener("popup"));
        RecordingListener loaded = new RecordingListener("loaded reward video");
        ad.loadRewardVideoAd("gold", 10, loaded);
        // loaded.ad is the handle given to onLoaded; in UCAdTest, showing it yields onShow, the
        // reward and onClosed.
        loaded.ad.show(activity);
        // Loads and plays in one call; UCAdTest expects no onLoaded on this path.
        ad.showRewardVideoAd("gem", 1, new RecordingListener("reward video"));
    }
}
