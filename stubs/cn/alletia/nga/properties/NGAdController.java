/*
 * Stand-in for the ad network SDK (an ad service, outside code, not part of this project; it is
 * not rebuilt).
 */
package cn.alletia.nga.properties;

/**
 * A loaded ad. Once stopped, it calls its listener no more.
 */
public abstract class NGAdController {

    protected final NGAdListener listener;

    protected boolean stopped;

    protected NGAdController(NGAdListener listener) {
        this.listener = listener;
    }
}
