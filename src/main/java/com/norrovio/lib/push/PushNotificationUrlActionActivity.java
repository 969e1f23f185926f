/*
 * Opens the deeplink of a URL push when its notification is tapped. The shared
 * "pushUrlActionExecuted" flag limits ACTION_TAKEN to one report per built URL notification.
 * PushActionUrl clears the flag, the first tap reports and sets it, and later taps only open the
 * link. Every push that has a link leads to an ACTION_VIEW of the link, after which the activity
 * finishes.
 */
package com.norrovio.lib.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Event;

/**
 * Activity class used for resolving action of type Url,
 */
public class PushNotificationUrlActionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is the same preferences file that PushActionUrl writes.
        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("com.norrovio.lib.proprties.", Context.MODE_PRIVATE);

        boolean pushActionExecuted = sharedPreferences.getBoolean("pushUrlActionExecuted", false);

        Bundle extras = getIntent().getExtras();

        String url = extras.getString("am-deeplink-url");

        // A push without a deeplink URL closes this activity and reports nothing.
        if (url == null) {
            finish();
            return;
        }

        if (pushActionExecuted) {
            startActivityFromUrl(url);
        } else {

            final PushCallbackDto callbackData = new PushCallbackDto(extras);

            AmMonitor.sendGcmActionCallbackAsync(
                    getApplicationContext(), callbackData, PushCallback.ACTION_TAKEN, Event.EventType.PUSH_CALLBACK, null);

            // apply writes to disk in the background, but later reads in this process see true at
            // once.
            sharedPreferences.edit().putBoolean("pushUrlActionExecuted", true).apply();
            startActivityFromUrl(url);
        }

    }

    private void startActivityFromUrl(String urlString) {
        // The system picks whichever app handles the resulting URI, for example a browser for a
        // web address.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringTools.appendSslProtocol(urlString)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
