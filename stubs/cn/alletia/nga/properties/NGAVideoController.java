/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt).
 */
package cn.alletia.nga.properties;

public class NGAVideoController extends NGAdController {

    NGAVideoController(NGAVideoListener listener) {
        super(listener);
    }

    /**
     * Plays at once to the end.
     */
    public void showAd() {
        if (!stopped) {
            listener.onShowAd();
            ((NGAVideoListener) listener).onCompletedAd();
            listener.onCloseAd();
        }
    }

    public void destroyAd() {
        stopped = true;
    }
}
