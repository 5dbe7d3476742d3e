/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt).
 */
package cn.alletia.nga.properties;

public class NGAInsertController extends NGAdController {

    NGAInsertController(NGAdListener listener) {
        super(listener);
    }

    public void showAd() {
        if (!stopped) {
            listener.onShowAd();
        }
    }

    public void cancelAd() {
        stopped = true;
    }

    public void closeAd() {
        if (!stopped) {
            listener.onCloseAd();
        }
    }
}
