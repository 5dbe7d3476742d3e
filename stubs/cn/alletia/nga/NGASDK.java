/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt). It answers synchronously from what it is given so that the adapter's code runs and
 * its listeners are called.
 */
package cn.alletia.nga;

import android.content.Context;
import android.text.TextUtils;

import cn.alletia.nga.properties.NGAProperties;

import java.util.Map;

public class NGASDK {

    public interface InitCallback {

        void success();

        void fail(Throwable throwable);
    }

    /**
     * Succeeds when an app id is given.
     */
    public void init(Context context, Map<String, Object> params, InitCallback callback) {
        Object appId = params.get("appId");
        if (appId != null && !TextUtils.isEmpty(appId.toString())) {
            callback.success();
        } else {
            callback.fail(new IllegalArgumentException("appId is missing"));
        }
    }

    public void loadAd(NGAProperties<?> properties) {
        properties.load();
    }
}
