/*
 * Part of the ad SDK stand-in (the SDK can't be had here): the shared behaviour of its ads. An ad
 * loads, on the main thread, when AdSDK was inited with an appId and its block id is non-empty;
 * it shows as a plain coloured placeholder that reports a click on its body, and closes when its
 * "Close" button is clicked.
 */
package com.meizu.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PlaceholderAd {
    public static final int ERROR_NOT_INITED = 4001;
    public static final int ERROR_NO_AD = 4002;

    private final String blockId;
    private boolean loaded;

    protected PlaceholderAd(String blockId) {
        this.blockId = blockId;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (AdSDK.appId == null || AdSDK.appId.isEmpty()) {
                    onError(ERROR_NOT_INITED, "AdSDK is not inited.");
                } else if (blockId == null || blockId.isEmpty()) {
                    onNoAd(ERROR_NO_AD, "No ad for an empty block id.");
                } else {
                    loaded = true;
                    onLoaded();
                }
            }
        });
    }

    public boolean isReady() {
        return loaded;
    }

    /**
     * The placeholder of a loaded ad, which counts as shown from then on; null when none loaded.
     */
    protected View show(Context context, String word, int color) {
        if (!loaded) {
            return null;
        }
        loaded = false;
        final LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(color);
        TextView text = new TextView(context);
        text.setText(word);
        text.setTextColor(Color.WHITE);
        view.addView(text);
        Button close = new Button(context);
        close.setText("Close");
        view.addView(close);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClicked();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                onClosed();
            }
        });
        return view;
    }

    /**
     * Shows a loaded ad over the activity's whole content; false when none loaded.
     */
    protected boolean showFullScreen(Activity activity, String word, int color) {
        View view = show(activity, word, color);
        if (view != null) {
            activity.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return view != null;
    }

    protected abstract void onLoaded();

    protected abstract void onError(int code, String message);

    protected abstract void onNoAd(int code, String message);

    protected abstract void onClicked();

    protected abstract void onClosed();
}
