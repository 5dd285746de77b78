package com.ixdaro;

import android.view.View;
import android.view.ViewGroup;

public final class NativeUtil {
    private NativeUtil() {
    }

    /**
     * Detaches the view from its parent, if it has one.
     */
    public static void removeSelfFromParent(View view) {
        // Does nothing for a null view, a view with no parent, or a parent that is not a
        // ViewGroup.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
