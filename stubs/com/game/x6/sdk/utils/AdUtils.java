/*
 * Stand-in for the host game SDK's ad view helpers (outside code, not part of this project).
 */
package com.game.x6.sdk.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdUtils {

    /**
     * Adds a new container to the activity's content, placed by pos taken as android.view.Gravity
     * flags.
     */
    public static ViewGroup generateBannerViewContainer(Activity activity, int pos) {
        FrameLayout container = new FrameLayout(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, pos));
        return container;
    }

    /**
     * Removes the view from its parent; null or a view with no parent is left alone.
     */
    public static void destroySelf(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
