/*
 * Stand-in for the ad network SDK's factory (an ad service, outside code, not part of this
 * project).
 */
package cn.alletia.nga;

public class NGASDKFactory {

    private static final NGASDK SDK = new NGASDK();

    public static NGASDK getNGASDK() {
        return SDK;
    }
}
