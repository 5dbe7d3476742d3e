/*
 * Wraps one shared ad SDK instance. initSDK reads the app id and three position ids from SDKParams
 * and starts the SDK. After that, each show or load call builds a properties object, attaches a
 * listener that relays SDK events to the game's listener, and calls loadAd. Banner, popup and
 * video each keep at most one controller in a field, and a new request first closes or destroys
 * the previous one. Reward videos are loaded first and shown later through the returned
 * RewardedVideoAd, and showRewardVideoAd chains the two steps.
 */
package com.u8.sdk.ad.uc;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.alletia.nga.NGASDK;
import cn.alletia.nga.NGASDKFactory;
import cn.alletia.nga.properties.NGABannerController;
import cn.alletia.nga.properties.NGABannerListener;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertListener;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAdController;

import com.game.x6.sdk.bx.IAdListener;
import com.game.x6.sdk.bx.IRewardVideoAdListener;
import com.game.x6.sdk.bx.IRewardedAdListener;
import com.game.x6.sdk.bx.RewardedVideoAd;
import com.game.x6.sdk.utils.AdUtils;
import com.u8.sdk.SDKParams;
import com.u8.sdk.U8SDK;

import java.util.HashMap;
import java.util.Map;

public class UCAdSDK {

    /**
     * Written only by parseSDKParams during initSDK, so requests made before init pass null here.
     */
    private String appID;

    /**
     * One position id per ad kind; the setters below may replace them, and the next request built
     * reads the new value.
     */
    private String bannerPosId;
    private String popPosId;
    private String videoPosId;

    /**
     * Container the current banner lives in; the next show or close destroys it.
     */
    private ViewGroup bannerContainer;
    /**
     * Assigned only in onReadyAd, so it stays null while a banner is still loading or after its
     * load failed.
     */
    private NGABannerController bannerController;
    private NGABannerProperties bannerProperties;

    private NGAInsertController popController;
    private NGAInsertProperties popProperties;

    /**
     * Read by the RewardedVideoAd handed to the caller when it is shown, and destroyed by the next
     * load.
     */
    private NGAVideoController videoController;

    /**
     * Created lazily by getInstance and shared by every UCAd.
     */
    private static UCAdSDK instance;

    public static UCAdSDK getInstance() {
        if(instance == null) {
            instance = new UCAdSDK();
        }
        return instance;
    }

    /**
     * Each key feeds every later request of its kind; whatever getString returns for a missing key
     * is passed on unchanged.
     */
    private void parseSDKParams(SDKParams params) {
        appID = params.getString("UC_AD_APP_ID");

        bannerPosId = params.getString("UC_AD_BANNER_POS_ID");
        popPosId = params.getString("UC_AD_POP_POS_ID");
        videoPosId = params.getString("UC_AD_VIDEO_POS_ID");
    }

    /**
     * Exceptions from parsing or from the init call are logged and swallowed, so the caller never
     * sees a failure. The asynchronous init result is only logged, and later ad requests do not
     * wait for it.
     */
    public void initSDK(SDKParams params){
        try {
            parseSDKParams(params);

            NGASDK ngasdk = NGASDKFactory.getNGASDK();
            //SDK功能配置参数
            Map<String, Object> paramsInit = new HashMap<>();
            paramsInit.put("appId", appID);
            paramsInit.put("debugMode", false);
            //SDK初始化
            ngasdk.init(U8SDK.getInstance().getContext(), paramsInit, new NGASDK.InitCallback() {
                @Override
                public void success() {
                    Log.d("U8SDK", "uc ad init success");
                }
                @Override
                public void fail(Throwable throwable) {
                    // fail may be called with a null throwable, and then nothing is logged.
                    if (throwable != null) {
                        Log.d("U8SDK", "uc ad init failed." + throwable.getMessage());
                        throwable.printStackTrace();
                    }
                }
            });
        }catch (Exception e) {
            Log.e("U8SDK", "uc ad sdk init failed with exception");
            e.printStackTrace();
        }
    }

    public void showBannerAd(Activity context, int pos, IAdListener listener) {
        // The container is built inside the posted Runnable, so it and the whole banner load run
        // on the main thread.
        U8SDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Builds a container for pos through AdUtils, then hands it to the container-based
                // overload, which takes ownership of it.
                ViewGroup containerView = AdUtils.generateBannerViewContainer(context, pos);
                showBannerAd(context, containerView, listener);
            }
        });
    }

    /**
     * Same teardown as the first steps of showBannerAd, without starting a new load.
     */
    public void closeBannerAd(Activity context) {
        if(bannerContainer != null) {
            AdUtils.destroySelf(bannerContainer);
            bannerContainer = null;
        }
        if(bannerController != null) {
            // 如果广告加载成功后可关闭广告，将广告销毁
            bannerController.closeAd();
            AdUtils.destroySelf(bannerContainer);
            bannerController = null;
        }
    }

    public void showBannerAd(Activity context, final ViewGroup containerView, final IAdListener listener) {
        // Tears down the previous container and controller first, so at most one banner is tracked
        // at a time.
        if(bannerContainer != null) {
            AdUtils.destroySelf(bannerContainer);
            bannerContainer = null;
        }
        if(bannerController != null) {
            // 如果广告加载成功后可关闭广告，将广告销毁
            bannerController.closeAd();
            AdUtils.destroySelf(bannerContainer);
            bannerController = null;
        }

        // Recorded before loading, so closeBannerAd can remove the container even if the ad never
        // becomes ready.
        bannerContainer = containerView;

        bannerProperties = new NGABannerProperties(context, appID, bannerPosId, containerView);
        bannerProperties.setListener(new NGABannerListener() {
            @Override
            public void onShowAd() {
                listener.onShow();
            }

            @Override
            public void onClickAd() {
                listener.onClicked();
            }

            @Override
            public void onCloseAd() {
                listener.onClosed();
            }

            @Override
            public void onErrorAd(int code, String message) {
                Log.e("U8SDK", "uc ad banner load error. code:" + code + "; msg:" + message);
                // The SDK's code and message reach only the log; the listener always gets the
                // fixed code 56.
                listener.onFailed(56, "banner ad load failed");
            }

            @Override
            public void onRequestAd() {
                Log.d("U8SDK", "uc ad banner load request called");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                // The listener hears onLoaded before showAd is called, and the container is made
                // visible only after showAd.
                listener.onLoaded();
                bannerController = (NGABannerController) controller;
                bannerController.showAd();
                containerView.setVisibility(View.VISIBLE);
            }
        });
        // keep the container hidden until the ad is ready
        containerView.setVisibility(View.GONE);

        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        ngasdk.loadAd(bannerProperties);
    }

    /**
     * Unlike the banner path, no container view is involved: the properties get null for the view.
     */
    public void showPopupAd(Activity context, final IAdListener listener) {
        // Any previous popup controller is cancelled and closed before the new request is made.
        if(popController != null) {
            popController.cancelAd();
            popController.closeAd();
            popController = null;
        }
        // 构建插屏广告参数类
        popProperties = new NGAInsertProperties(context, appID, popPosId, null);
        popProperties.setListener(new NGAInsertListener() {
            @Override
            public void onShowAd() {
                listener.onShow();
            }

            @Override
            public void onClickAd() {
                listener.onClicked();
            }

            @Override
            public void onCloseAd() {
                listener.onClosed();
            }

            @Override
            public void onErrorAd(int code, String message) {
                Log.e("U8SDK", "uc ad pop load error. code:" + code + "; msg:" + message);
                listener.onFailed(56, "pop ad load failed");
            }

            @Override
            public void onRequestAd() {
                Log.d("U8SDK", "uc ad pop load request called");
            }

            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                // Shown as soon as it is ready; popups never report onLoaded to the listener.
                popController = (NGAInsertController) controller;
                popController.showAd();
            }
        });
        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        ngasdk.loadAd(popProperties);
    }

    /**
     * Loads and shows in one step: the adapter turns onLoaded into an immediate show on the same
     * context. Every failure is mapped to code 57 with a fixed message, so the detailed text from
     * loadRewardVideoAd is dropped.
     */
    public void showRewardVideoAd(Activity context, String itemName, int itemNum, IRewardVideoAdListener listener) {
        loadRewardVideoAd(context, itemName, itemNum, new IRewardedAdListener() {
            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(57, "video ad failed.");
            }

            @Override
            public void onLoaded(RewardedVideoAd ad) {
                ad.show(context);
            }

            @Override
            public void onShow() {
                listener.onShow();
            }

            @Override
            public void onClicked() {
                listener.onClicked();
            }

            @Override
            public void onClosed() {
                listener.onClosed();
            }

            @Override
            public void onSkip() {
                listener.onSkip();
            }

            @Override
            public void onReward(String itemName, int itemNum) {
                // Passes through the values loadRewardVideoAd captured, which are this call's
                // itemName and itemNum.
                listener.onReward(itemName, itemNum);
            }
        });
    }

    /**
     * The caller gets onLoaded with a RewardedVideoAd, and nothing plays until that object's show
     * is called.
     */
    public void loadRewardVideoAd(Activity context, String itemName, int itemNum, IRewardedAdListener listener) {
        if(videoController != null) {
            videoController.destroyAd();
            videoController = null;
        }
        // 构建视频广告参数类
        final NGAVideoProperties properties = new NGAVideoProperties(context, appID, videoPosId);
        properties.setListener(new NGAVideoListener() {
            @Override
            public void onShowAd() {
                listener.onShow();
            }

            @Override
            public void onClickAd() {
                listener.onClicked();
            }

            @Override
            public void onCloseAd() {
                listener.onClosed();
            }

            @Override
            public void onErrorAd(int code, String message) {
                Log.e("U8SDK", "uc ad video error. code:" + code + ";msg:" + message);
                // Unlike the banner and popup paths, the SDK's code and message are carried in the
                // message text, while the code stays 57.
                listener.onFailed(57, "uc ad video error. code:" + code + ";msg:" + message);
            }

            @Override
            public void onRequestAd() {

            }

            @Override
            public <T extends NGAdController> void onReadyAd(T controller) {
                // Stored in the field, and show reads the field when it runs. So if a later load
                // has already replaced it, show plays the newer controller, and after destroyAd it
                // could still hold the old one.
                videoController = (NGAVideoController) controller;
                listener.onLoaded(new RewardedVideoAd() {
                    @Override
                    public void show(Activity activity) {
                        Log.d("U8SDK", "begin to show uc reward video ad.");
                        // A throw from showAd is reported as onFailed instead of reaching the code
                        // that called show.
                        try {
                            videoController.showAd();
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                            listener.onFailed(57, "uc ad video show failed:" + e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onCompletedAd() {
                Log.d("U8SDK", "reward video end play");
                listener.onReward(itemName, itemNum);
            }
        });
        NGASDK ngasdk = NGASDKFactory.getNGASDK();
        ngasdk.loadAd(properties);
    }

    /**
     * Setters change the id for the next request only; a later initSDK overwrites them from the
     * params.
     */
    public String getBannerPosId() {
        return bannerPosId;
    }

    public void setBannerPosId(String bannerPosId) {
        this.bannerPosId = bannerPosId;
    }

    public String getPopPosId() {
        return popPosId;
    }

    public void setPopPosId(String popPosId) {
        this.popPosId = popPosId;
    }

    public String getVideoPosId() {
        return videoPosId;
    }

    public void setVideoPosId(String videoPosId) {
        this.videoPosId = videoPosId;
    }

}
