/*
 * Stand-in for the host game SDK's ad plug-in interface (outside code, not part of this project).
 */
package com.game.x6.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.game.x6.sdk.bx.IAdListener;
import com.game.x6.sdk.bx.INativeAdListener;
import com.game.x6.sdk.bx.IRewardVideoAdListener;
import com.game.x6.sdk.bx.IRewardedAdListener;
import com.game.x6.sdk.bx.NativeAdData;

import java.util.List;

public interface IAd {

    void showBannerAd(int pos, IAdListener listener);

    void showBannerAd(ViewGroup containerView, IAdListener listener);

    void loadNativeAd(Activity context, INativeAdListener listener);

    void showSplashAd(IAdListener listener);

    void showPopupAd(IAdListener listener);

    void showVideoAd(IAdListener listener);

    void showRewardVideoAd(String itemName, int itemNum, IRewardVideoAdListener listener);

    void loadRewardVideoAd(String itemName, int itemNum, IRewardedAdListener listener);

    boolean isSupportMethod(String methodName);

    boolean bindAdToView(Activity context, NativeAdData data, ViewGroup containerView, List<View> clickableViews, View dislikeView, IAdListener listener);
}
