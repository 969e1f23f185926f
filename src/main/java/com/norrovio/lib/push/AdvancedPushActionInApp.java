/*
 * Activity that downloads and renders an advanced in-app message. It fetches JSON from the push's
 * "url" extra and reads the "inAppContent" field, whose value is itself a JSON string and so is
 * parsed a second time. The structure part shapes the frame and the content part fills in the
 * close button, title, description, buttons and picture. A DISPLAYED in-app callback is sent only
 * after all of this succeeds. Any exception along the way is logged and the activity finishes.
 */
package com.norrovio.lib.push;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.R;
import com.norrovio.lib.helper.AsyncInAppCreator;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.lib.push.inapp.builder.InAppContentBuilder;
import com.norrovio.lib.push.inapp.builder.InAppStructureBuilder;
import com.norrovio.lib.push.inapp.content.InAppContent;
import com.norrovio.lib.push.inapp.content.InAppResponse;
import com.norrovio.lib.push.inapp.content.InAppStructure;
import com.norrovio.model.Event;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Activity class representing the custom Advanced InApp
 */
public class AdvancedPushActionInApp extends Activity {

    /**
     * The value under this key is a JSON document stored as a string, not a nested object.
     */
    private static final String CONTENT_NODE = "inAppContent";
    private Gson gson = new Gson();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.am_inapp_advanced);
        View inAppContent = findViewById(R.id.constraintBackground);
        inAppContent.setVisibility(View.INVISIBLE);
        try {

            Bundle extras = getIntent().getExtras();
            String url = extras.getString("url");
            PushCallbackDto callbackData = new PushCallbackDto(extras);

            // get() waits for the result of execute, so layout goes on only once the JSON text has
            // arrived.
            String json = new AsyncInAppCreator().execute(url).get();
            JsonElement jsonElement = gson.fromJson(json, JsonObject.class).get(CONTENT_NODE);

            // getAsString fails if the node is a nested object. A missing node leaves jsonElement
            // null. In both cases the catch below ends the activity.
            InAppResponse response = gson.fromJson(jsonElement.getAsString(), InAppResponse.class);
            InAppStructure structure = response.getStructure();
            InAppContent content = response.getContent();

            // This is the same view that was hidden above, now typed as a FrameLayout for the
            // structure builder.
            FrameLayout frameLayout = findViewById(R.id.constraintBackground);

            InAppStructureBuilder inAppStructureBuilder = new InAppStructureBuilder(frameLayout)
                .withFormat(structure.getFormat())
                .withPosition(structure.getPosition())
                .withColor(structure.getMessageColor())
                .withRadius(structure.getMessageShape())
                .withButtons(structure.getButton())
                .withTransparent(structure.getTransparent());

            inAppStructureBuilder.build();

            LinearLayout container = findViewById(R.id.mainLayout);
            new InAppContentBuilder(this, container)
                    .withCloseButton(content.getCloseButton(), extras, getApplicationContext())
                    .withTittle(content.getTitle())
                    .withDescription(content.getDescription())
                    .withButtons(response.getButtonsOption(), structure.getButton(), extras, getApplicationContext())
                    .withPicture(content.getPictureLink());

            // The event type here is INAPP_CALLBACK, while PushActionExecutor reports
            // PUSH_CALLBACK. Both are sent for the same push when the creator opened this activity
            // directly.
            AmMonitor.sendGcmActionCallbackAsync(
                    getApplicationContext(), callbackData, PushCallback.DISPLAYED, Event.EventType.INAPP_CALLBACK, null);

        } catch (Exception ex) {
            // This covers missing extras, download errors, parse errors and missing structure or
            // content fields. None of these sends a callback.
            Log.e("NorroVio", "Error occurred while building InApp", ex);
            finish();
        }
    }
}
