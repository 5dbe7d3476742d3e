/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt).
 */
package cn.alletia.nga.properties;

public interface NGAdListener {

    void onShowAd();

    void onClickAd();

    void onCloseAd();

    void onErrorAd(int code, String message);

    void onRequestAd();

    <T extends NGAdController> void onReadyAd(T controller);
}
