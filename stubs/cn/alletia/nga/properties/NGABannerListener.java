/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt).
 */
package cn.alletia.nga.properties;

public interface NGABannerListener extends NGAdListener {
}
