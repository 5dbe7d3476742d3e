/*
 * Stand-in for the host game SDK's ad callback type (outside code, not part of this project).
 */
package com.game.x6.sdk.bx;

public interface IAdListener {

    void onLoaded();

    void onShow();

    void onClicked();

    void onClosed();

    void onFailed(int code, String msg);
}
