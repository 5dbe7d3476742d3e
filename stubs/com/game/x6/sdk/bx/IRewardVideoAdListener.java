/*
 * Stand-in for the host game SDK's ad callback type (outside code, not part of this project).
 */
package com.game.x6.sdk.bx;

public interface IRewardVideoAdListener {

    void onShow();

    void onClicked();

    void onClosed();

    void onSkip();

    void onFailed(int code, String msg);

    void onReward(String itemName, int itemNum);
}
