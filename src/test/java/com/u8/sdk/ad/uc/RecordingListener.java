/*
 * A test listener that implements three listener interfaces and turns every callback into a short
 * string. The strings are kept in calls in the order they arrive and printed with the listener's
 * name, so several listeners can be told apart.
 */
package com.u8.sdk.ad.uc;

import com.game.x6.sdk.bx.IAdListener;
import com.game.x6.sdk.bx.IRewardVideoAdListener;
import com.game.x6.sdk.bx.IRewardedAdListener;
import com.game.x6.sdk.bx.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Records and prints every callback that the adapter hands on, as a host's listener would get
 * them.
 */
class RecordingListener implements IAdListener, IRewardVideoAdListener, IRewardedAdListener {

    final List<String> calls = new ArrayList<>();

    /**
     * Set by the onLoaded that receives an ad, so a test can act on that ad after loading.
     */
    RewardedVideoAd ad;

    private final String name;

    RecordingListener(String name) {
        this.name = name;
    }

    private void record(String call) {
        calls.add(call);
        System.out.println(name + ": " + call);
    }

    @Override
    public void onLoaded() {
        record("onLoaded");
    }

    @Override
    public void onLoaded(RewardedVideoAd ad) {
        this.ad = ad;
        // Both onLoaded forms record the same word, so calls does not show which one ran.
        record("onLoaded");
    }

    @Override
    public void onShow() {
        record("onShow");
    }

    @Override
    public void onClicked() {
        record("onClicked");
    }

    @Override
    public void onClosed() {
        record("onClosed");
    }

    @Override
    public void onSkip() {
        record("onSkip");
    }

    @Override
    public void onFailed(int code, String msg) {
        // Only the code is recorded; the message is not.
        record("onFailed " + code);
    }

    @Override
    public void onReward(String itemName, int itemNum) {
        record("onReward " + itemName + " " + itemNum);
    }
}
