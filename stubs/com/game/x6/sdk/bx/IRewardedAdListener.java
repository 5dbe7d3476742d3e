/*
 * Stand-in for the host game SDK's ad callback type (outside code, not part of this project).
 */
package com.game.x6.sdk.bx;

public interface IRewardedAdListener {

    void onFailed(int code, String message);

    void onLoaded(RewardedVideoAd ad);

    void onShow();

    void onClicked();

    void onClosed();

    void onSkip();

    void onReward(String itemName, int itemNum);
}
