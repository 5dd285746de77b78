/*
 * Stand-in for Unity's player, which can't be had here: the view a Unity game puts in its
 * activity's content, and the activity the game runs in.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /**
     * Unlike Unity's player, which starts the game here, this stub only builds an empty view.
     */
    public UnityPlayer(Context context) {
        super(context);
    }
}
