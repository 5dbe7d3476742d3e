/*
 * Adapts the IAd interface to the UCAdSDK singleton. Construction initialises that singleton from
 * U8SDK params. Banner, popup and reward-video calls are then forwarded with U8SDK's current
 * context, not with the Activity stored here. Native, splash and plain video requests do nothing,
 * and isSupportMethod reports those names, plus bindAdToView, as unsupported.
 */
package com.u8.sdk.ad.uc;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.game.x6.sdk.IAd;
import com.game.x6.sdk.bx.IAdListener;
import com.game.x6.sdk.bx.INativeAdListener;
import com.game.x6.sdk.bx.IRewardVideoAdListener;
import com.game.x6.sdk.bx.IRewardedAdListener;
import com.game.x6.sdk.bx.NativeAdData;
import com.u8.sdk.U8SDK;

import java.util.Arrays;
import java.util.List;

public class UCAd implements IAd {

    private Activity context;

    /**
     * Must run before any show or load call, because initSDK is what fills in the app and position
     * ids that later requests pass to the SDK. Every construction calls initSDK again on the same
     * shared singleton.
     */
    public UCAd(Activity context) {
        this.context = context;
        UCAdSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void showBannerAd(int pos, IAdListener listener) {
        UCAdSDK.getInstance().showBannerAd(U8SDK.getInstance().getContext(), pos, listener);
    }

    @Override
    public void showBannerAd(ViewGroup containerView, IAdListener listener) {
        UCAdSDK.getInstance().showBannerAd(U8SDK.getInstance().getContext(), containerView, listener);
    }

    /**
     * Removes the banner container and closes the banner controller that the singleton currently
     * holds; if no banner is held, it does nothing.
     */
    public void closeBannerAd() {
        UCAdSDK.getInstance().closeBannerAd(U8SDK.getInstance().getContext());
    }

    @Override
    public void loadNativeAd(Activity context, INativeAdListener listener) {
        // not supported
    }

    @Override
    public void showSplashAd(IAdListener listener) {
        // not supported
    }

    @Override
    public void showPopupAd(IAdListener listener) {
        UCAdSDK.getInstance().showPopupAd(U8SDK.getInstance().getContext(), listener);
    }

    @Override
    public void showVideoAd(IAdListener listener) {
        // not supported
    }

    @Override
    public void showRewardVideoAd(String itemName, int itemNum, IRewardVideoAdListener listener) {
        UCAdSDK.getInstance().showRewardVideoAd(U8SDK.getInstance().getContext(), itemName, itemNum, listener);
    }

    @Override
    public void loadRewardVideoAd(String itemName, int itemNum, IRewardedAdListener listener) {
        UCAdSDK.getInstance().loadRewardVideoAd(U8SDK.getInstance().getContext(), itemName, itemNum, listener);
    }

    /**
     * Plain name lookup: only the four listed strings give false, so any other string, including a
     * name no method here has, gives true.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        // The methods that are empty or bind nothing here are not supported.
        return !Arrays.asList("loadNativeAd", "showSplashAd", "showVideoAd", "bindAdToView").contains(methodName);
    }

    /**
     * Always reports failure without touching any argument.
     */
    @Override
    public boolean bindAdToView(Activity context, NativeAdData data, ViewGroup containerView, List<View> clickableViews, View dislikeView, IAdListener listener) {
        return false;
    }

}
