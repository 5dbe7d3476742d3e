/*
 * Stand-in for the host game SDK's ad callback type (outside code, not part of this project).
 */
package com.game.x6.sdk.bx;

public interface INativeAdListener {
}
