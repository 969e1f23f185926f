package com.norrovio.lib.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * The app's own icon, for notifications that set no icon of their own.
 */
public class AppIcons {

    private final Context context;

    public AppIcons(Context context) {
        this.context = context;
    }

    public int getSmallIconId() {
        return context.getApplicationInfo().icon;
    }

    public Bitmap getLargeIconBitmap() {
        // Uses the same resource as the small icon. Gives null when BitmapFactory cannot decode
        // it, such as a vector drawable.
        return BitmapFactory.decodeResource(context.getResources(), getSmallIconId());
    }
}
