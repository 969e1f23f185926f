/*
 * Handles a tap on a plain notification. It always reports ACTION_TAKEN for the push first. If the
 * app is not in the foreground and has never been shown, it starts the app's launch activity.
 * Otherwise this activity simply closes.
 */
package com.norrovio.lib.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norrovio.lib.ActivityLifecycleListener;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Event;

/**
 * Activity class used for resolving the default click action,
 */
public class PushNotificationActionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PushCallbackDto callbackData = new PushCallbackDto(getIntent().getExtras());
        AmMonitor.sendGcmActionCallbackAsync(
                getApplicationContext(), callbackData, PushCallback.ACTION_TAKEN, Event.EventType.PUSH_CALLBACK, null);
        // On the launch path finish is not called. The cleared task takes this activity away
        // instead.
        if (!ActivityLifecycleListener.isForeground() && !ActivityLifecycleListener.checkAppWasEverShown()) {
            Context applicationContext = getApplicationContext();
            Intent launchIntent = getMainActivityIntent(applicationContext);
            // NEW_TASK together with CLEAR_TASK clears any existing task before the launch
            // activity starts, so that activity becomes the root of a new task.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
            return;
        }
        finish();
    }

    /**
     * getLaunchIntentForPackage returns null when the package declares no launcher entry. The
     * fallback then builds a MAIN/LAUNCHER intent limited to this package.
     */
    public Intent getMainActivityIntent(Context context) {
        Context appContext = context.getApplicationContext();
        PackageManager pm = appContext.getPackageManager();
        String packageName = appContext.getPackageName();
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (null == launchIntent) {
            launchIntent = new Intent(Intent.ACTION_MAIN, null);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.setPackage(packageName);
        }
        return launchIntent;
    }

}
