package com.norrovio.lib.push.inapp.builder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.push.PushCallback;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.lib.push.inapp.content.InAppButton;
import com.norrovio.lib.push.inapp.content.InAppButtonOption;
import com.norrovio.model.Event;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Fills the message of an advanced in-app, each part below the one before.
 */
public class InAppContentBuilder {

    private final Activity activity;
    private final LinearLayout container;

    public InAppContentBuilder(Activity activity, LinearLayout container) {
        this.activity = activity;
        this.container = container;
    }

    /**
     * The close button reports the in-app as dismissed and closes it.
     */
    public InAppContentBuilder withCloseButton(boolean closeButton, final Bundle extras, final Context appContext) {
        // With false nothing is added, so there is no way to close the in-app from here.
        if (closeButton) {
            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reported with the application context, which outlives this activity once
                    // finish runs.
                    AmMonitor.sendGcmActionCallbackAsync(appContext, new PushCallbackDto(extras), PushCallback.DISMISSED,
                            Event.EventType.INAPP_CALLBACK, null);
                    activity.finish();
                }
            });
            container.addView(close);
        }
        return this;
    }

    public InAppContentBuilder withTittle(String title) {
        // Title at 20 and description at 16. setTextSize takes sp units.
        return withText(title, 20);
    }

    public InAppContentBuilder withDescription(String description) {
        return withText(description, 16);
    }

    private InAppContentBuilder withText(String text, int size) {
        // Null or empty text adds no view, so that part is left out.
        if (StringTools.hasLength(text)) {
            TextView view = new TextView(activity);
            view.setText(text);
            view.setTextSize(size);
            container.addView(view);
        }
        return this;
    }

    /**
     * Each button reports the action taken, with its link as the action id, opens its link and
     * closes the in-app.
     */
    public InAppContentBuilder withButtons(List<InAppButtonOption> options, InAppButton look, final Bundle extras, final Context appContext) {
        // Null options add no buttons. When there are options, look must not be null.
        if (options == null) {
            return this;
        }
        for (final InAppButtonOption option : options) {
            Button button = new Button(activity);
            button.setText(option.getText());
            // parseColor accepts only #RRGGBB, #AARRGGBB or a known color name. Anything else
            // throws IllegalArgumentException.
            button.setBackgroundColor(Color.parseColor(look.getColor()));
            button.setTextColor(Color.parseColor(look.getTextColor()));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reported before the link opens. The action id is the raw link, without the
                    // added scheme.
                    AmMonitor.sendGcmActionCallbackAsync(appContext, new PushCallbackDto(extras), PushCallback.ACTION_TAKEN,
                            Event.EventType.INAPP_CALLBACK, option.getLink());
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringTools.appendSslProtocol(option.getLink())));
                    // Needed because the link may open in another app's activity. It starts in its
                    // own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
            container.addView(button);
        }
        return this;
    }

    /**
     * The picture is downloaded in the background and shown when it arrives.
     */
    public InAppContentBuilder withPicture(String pictureLink) {
        if (!StringTools.hasLength(pictureLink)) {
            return this;
        }
        final ImageView picture = new ImageView(activity);
        // Added now, while still empty, so the picture keeps its place in the order even though it
        // arrives later.
        container.addView(picture);
        // execute() uses AsyncTask's serial executor, so the download waits behind other tasks
        // started that way.
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... links) {
                try (InputStream in = new URL(links[0]).openStream()) {
                    // decodeStream gives null for data it cannot decode.
                    return BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.e("NorroVio", "Cannot download in-app picture", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread. After a failed download the bitmap is null and the view
                // stays empty.
                picture.setImageBitmap(bitmap);
            }
        }.execute(pictureLink);
        return this;
    }
}
