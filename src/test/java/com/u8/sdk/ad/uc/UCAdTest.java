/*
 * Checks the UC ad adapter's answers to the host's IAd calls under Robolectric. Each test calls
 * startAdapter, which builds a fresh activity, hands U8SDK the params and only then creates a
 * UCAd. The test then compares the ordered calls a RecordingListener saw, or the views left in the
 * activity's content. U8SDK is one shared instance, so every test re-inits it before creating its
 * adapter. Init results are read from messages logged under the tag U8SDK, and 56 and 57 are the
 * failure codes the adapter itself reports for missing position ids.
 */
package com.u8.sdk.ad.uc;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UCAdTest {

    private Activity activity;

    /**
     * The activity's android.R.id.content view, set by startAdapter; a banner shown at a position
     * adds its new container here.
     */
    private ViewGroup content;

    /**
     * Does the host's part: hands U8SDK an Activity and params, then creates the adapter.
     */
    private UCAd startAdapter(boolean withPositions) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
        Map<String, String> values = new HashMap<>();
        values.put("UC_AD_APP_ID", "app-1");
        // With withPositions false only the app id is given, which the missing-id test relies on.
        if (withPositions) {
            values.put("UC_AD_BANNER_POS_ID", "banner-1");
            values.put("UC_AD_POP_POS_ID", "pop-1");
            values.put("UC_AD_VIDEO_POS_ID", "video-1");
        }
        // Must come before new UCAd, whose construction starts the ad SDK from these params.
        U8SDK.getInstance().init(activity, new SDKParams(values));
        return new UCAd(activity);
    }

    /**
     * True when any message logged under the tag U8SDK begins with msg, so messages with trailing
     * detail still match.
     */
    private static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8SDK")) {
            if (item.msg.startsWith(msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void constructorStartsTheSdkFromTheParams() {
        startAdapter(true);
        assertTrue(logged("uc ad init success"));
        // Re-inits with no app id so the next adapter's start fails; the earlier success message
        // stays in the log, so each check looks for its own text.
        U8SDK.getInstance().init(activity, new SDKParams(Collections.emptyMap()));
        new UCAd(activity);
        assertTrue(logged("uc ad init failed."));
    }

    @Test
    public void bannerAtAPositionShowsInANewContainerAndCloses() {
        UCAd ad = startAdapter(true);
        RecordingListener listener = new RecordingListener("banner");
        // Taken first, because the new container is expected to be appended at index before.
        int before = content.getChildCount();
        ad.showBannerAd(Gravity.BOTTOM, listener);
        assertEquals(before + 1, content.getChildCount());
        ViewGroup container = (ViewGroup) content.getChildAt(before);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        // The position is used as the container's gravity, so Gravity.BOTTOM puts it at the
        // bottom.
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity);

        ad.closeBannerAd();
        // Closing removes the whole container from the content, not just the banner inside it.
        assertNull(container.getParent());
        assertEquals(Arrays.asList("onLoaded", "onShow", "onClosed"), listener.calls);
    }

    @Test
    public void bannerIntoAGivenContainerShowsThere() {
        UCAd ad = startAdapter(true);
        FrameLayout container = new FrameLayout(activity);
        content.addView(container);
        RecordingListener listener = new RecordingListener("banner");
        ad.showBannerAd(container, listener);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        // No onClosed yet: the banner stays until closeBannerAd.
        assertEquals(Arrays.asList("onLoaded", "onShow"), listener.calls);
        ad.closeBannerAd();
        // Closing also detaches the caller's own container from the content.
        assertNull(container.getParent());
    }

    @Test
    public void popupAdShows() {
        RecordingListener listener = new RecordingListener("popup");
        startAdapter(true).showPopupAd(listener);
        // Only onShow is expected; the popup path reports no onLoaded.
        assertEquals(Collections.singletonList("onShow"), listener.calls);
    }

    @Test
    public void loadedRewardVideoPlaysAndRewards() {
        RecordingListener listener = new RecordingListener("video");
        startAdapter(true).loadRewardVideoAd("gold", 10, listener);
        // Loading alone reports only onLoaded; nothing plays until show is called on the handle.
        assertEquals(Collections.singletonList("onLoaded"), listener.calls);
        listener.ad.show(activity);
        // The reward carries the item name and count given at load time, here gold and 10.
        assertEquals(Arrays.asList("onLoaded", "onShow", "onReward gold 10", "onClosed"), listener.calls);
    }

    @Test
    public void showRewardVideoLoadsPlaysAndRewards() {
        RecordingListener listener = new RecordingListener("video");
        startAdapter(true).showRewardVideoAd("gold", 10, listener);
        // The same sequence as showing a loaded ad, minus onLoaded.
        assertEquals(Arrays.asList("onShow", "onReward gold 10", "onClosed"), listener.calls);
    }

    @Test
    public void unsupportedCallsKeepTheirAnswers() {
        UCAd ad = startAdapter(true);
        RecordingListener listener = new RecordingListener("unsupported");
        ad.showSplashAd(listener);
        ad.showVideoAd(listener);
        ad.loadNativeAd(activity, null);
        // Unsupported calls leave the listener untouched, not even an onFailed.
        assertTrue(listener.calls.isEmpty());
        assertFalse(ad.isSupportMethod("showSplashAd"));
        assertFalse(ad.isSupportMethod("showVideoAd"));
        assertFalse(ad.isSupportMethod("loadNativeAd"));
        assertTrue(ad.isSupportMethod("showRewardVideoAd"));
        // bindAdToView answers false, here with null data, clickable views and dislike view.
        assertFalse(ad.bindAdToView(activity, null, content, null, null, listener));
    }

    @Test
    public void missingPositionIdsFailWithTheAdaptersCodes() {
        UCAd ad = startAdapter(false);
        RecordingListener listener = new RecordingListener("missing");
        ad.showBannerAd(Gravity.TOP, listener);
        ad.showPopupAd(listener);
        ad.showRewardVideoAd("gold", 10, listener);
        // Banner and popup each fail once with 56, and the reward video once with 57.
        assertEquals(Arrays.asList("onFailed 56", "onFailed 56", "onFailed 57"), listener.calls);
    }
}
