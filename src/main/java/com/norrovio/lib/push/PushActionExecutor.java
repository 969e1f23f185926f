/*
 * Turns a received push bundle into a posted notification. chooseAction looks up the type in a
 * static table of handlers and requires seven non-empty string extras. It then builds the
 * notification: a channel on Android 8+, icons, text, sound, vibration, a dismiss broadcast and an
 * optional downloaded big picture. The handler then attaches its tap action. If the handler
 * returns true it has already shown the content and nothing is posted. In both cases a DISPLAYED
 * push callback is sent. Every notification uses id 0, so a new one replaces the previous one.
 */
package com.norrovio.lib.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.helper.AppIcons;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.push.inapp.PushCallbackDto;
import com.norrovio.model.Event;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Class used to execute action determinated by the push type,
 * The type is defined in {@see PushActionTypes}
 */
public class PushActionExecutor {

    /**
     *  Prefix of notification channel ids created for pushes with a custom sound.
     *  From Android 8 the sound belongs to the channel, so every sound name gets its own channel.
     *  */
    private static final String CHANNEL_PREFIX = "NORROVIO";

    /**
     * Keys are upper-case letters: "U", "A" and "N". IN_APP and DIALOG have no handler, so
     * chooseAction ignores those types.
     */
    private static final Map<String, PushActionHandler> actions = new HashMap<>();

    static {
        actions.put(PushActionTypes.URL.getPushTypeLetterToUpper(), new PushActionUrl());
        actions.put(PushActionTypes.ADVANCED_IN_APP.getPushTypeLetterToUpper(), new AdvancedInAppCreator());
        actions.put(PushActionTypes.NOTIFICATION.getPushTypeLetterToUpper(), new PushActionNotification());
    }

    private final Context context;

    private final Bundle extras;

    private final AmAppConfig config;

    /**
     * Returns the map itself, so changes made by callers affect every later chooseAction.
     */
    public static Map<String, PushActionHandler> getActions() {
        return actions;
    }


    /**
     * All later steps read the stored extras. The config is read for the channel id, icon, sound
     * and vibration settings.
     */
    public PushActionExecutor(Bundle extras, Context context) {
        this.extras = extras;
        this.context = context;
        config = new AmAppConfig(context);
    }

    /**
     * The lookup is exact. For example, "U" selects PushActionUrl, while "u", "I" or an empty type
     * do nothing and send no callback.
     */
    public void chooseAction(String type) {
        Log.d("PushAction", String.valueOf(type));
        if (StringTools.hasLength(type)) {
            PushActionHandler pushActionHandler = actions.get(type);
            if (pushActionHandler != null && validate(extras)) {
                showNotification(pushActionHandler);
            }
        }
    }


    /**
     * The image is fetched on the calling thread before the builder is returned.
     */
    public NotificationCompat.Builder richPushNotification(NotificationCompat.Builder notification) {

        String attachmentType = extras.getString("att-type");
        String attachmentUrl = extras.getString("att-url");


        // The type is lower-cased before matching. For example, "image/PNG" with a URL gets a
        // picture, while "gif" or a missing "att-url" returns the builder unchanged.
        if(!StringTools.hasLength(attachmentType) || !StringTools.hasLength(attachmentUrl) ||  !isImage(attachmentType)) {
            return notification;
        }

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        try {
            URL url = new URL(attachmentUrl);
            // retrieve image
            InputStream imageInputStream = (InputStream) url.getContent();
            bigPictureStyle.bigPicture(BitmapFactory.decodeStream(imageInputStream));
            imageInputStream.close();

            // On success this replaces the BigTextStyle set in buildNotification.
            notification.setStyle(bigPictureStyle);

        } catch(IOException e) {
            // A failed download keeps the BigTextStyle with the full message text.
            e.printStackTrace();
        }

        return notification;

    }

    /**
     * This is a substring test. "photo.JPG" passes, while "image/jpeg" fails because it lacks
     * "jpg".
     */
    private boolean isImage(String attachmentType) {
        return attachmentType.toLowerCase().contains("jpg") || attachmentType.toLowerCase().contains("png");
    }

    /**
     * Any one empty or missing field returns false. Nothing is posted and no DISPLAYED callback is
     * sent.
     */
    private boolean validate(Bundle extras) {
        final String[] fields = {"pushId", "title", "msg", "url", "type", "cid", "mid"};

        for (String field : fields) {
            if (!StringTools.hasLength(extras.getString(field))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The builder is complete before the handler sees it, including the channel, the picture
     * download and the stored last push time.
     */
    private void showNotification(PushActionHandler pushActionHandler) {
        NotificationCompat.Builder builder = createNotification();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is shared by every push, so each posted notification replaces the one before.
        if (!pushActionHandler.setNotificationActionAndCheckIfShown(builder, context, extras))
            manager.notify(0, builder.build());
        // This runs even when the handler showed the content itself and no notification was
        // posted.
        executeDisplayedAction();
    }

    /**
     * Failures are only logged, so a notification that was already posted stays in place.
     */
    private void executeDisplayedAction() {
        try {
            final PushCallbackDto callbackData = new PushCallbackDto(extras);
            AmMonitor.sendGcmActionCallbackAsync(
                    context, callbackData, PushCallback.DISPLAYED, Event.EventType.PUSH_CALLBACK, null);
        } catch (Exception ex) {
            Log.e("NorroVio", "Error occurred while synchronizing push displayed event", ex);
        }
    }

    /**
     * On Android 8+ the channel must exist before the notification is posted. The config's default
     * id also goes through createChannel, so it is created on first use.
     */
    private NotificationCompat.Builder createNotification() {
        String channelId = config.getNotificationChannelId();
        // From Android 8 the sound belongs to the channel, so a push with a sound name "sn" uses
        // its own channel, e.g. "NORROVIO_chime".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if(extras.getString("sn") != null && !extras.getString("sn").isEmpty()) {
                channelId = CHANNEL_PREFIX + "_" + extras.getString("sn");
            }
            createChannel((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), channelId);
        }
        final PendingIntent dismissIntent = createDismissIntent();
        // This is recorded for every built notification, including ones the handler then shows as
        // an in-app instead.
        setLastPushTime();
        NotificationCompat.Builder notification = buildNotification(dismissIntent, channelId);
        return richPushNotification(notification);
    }

    private NotificationCompat.Builder buildNotification(PendingIntent dismissIntent, String channelId) {
        AppIcons appIcons = new AppIcons(context);
        // A config value of 0 means no icon is set, and the app's own icon from AppIcons is used.
        int smallIcon = config.getSmallIcon() == 0 ? appIcons.getSmallIconId() : config.getSmallIcon();

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(smallIcon)
                        .setLargeIcon(appIcons.getLargeIconBitmap())
                        .setContentTitle(extras.getString("title"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("msg")))
                        .setContentText(extras.getString("msg"))
                        .setAutoCancel(true);

        if (config.isSoundActive()) {
            resolveSound(builder);
        }

        if (config.isVibrationActive()) {
            // The pattern is 500 ms off, then 500 ms on. On Android 8+ the channel's vibration
            // setting applies instead.
            builder.setVibrate(new long[]{500, 500});
        }

        builder.setDeleteIntent(dismissIntent);
        return builder;
    }

    private void resolveSound(NotificationCompat.Builder builder) {
        String currentSound = extras.getString("sn");
        final Pattern soundNamePattern = Pattern.compile("^[a-zA-Z0-9_]*$");
        if(currentSound != null && !currentSound.isEmpty() && soundNamePattern.matcher(currentSound).matches()) {
            String androidResource = "android.resource://" + context.getPackageName() + "/raw/" + currentSound;
            Uri soundUri = Uri.parse(androidResource);
            builder.setSound(soundUri);
        } else {
            builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        }

    }

    private void setLastPushTime() {
        new PreferencesGateway(context).setLastPushTime();
    }

    /**
     * This goes to PushDismissIntent with the push extras when the user removes the notification.
     * The timestamped action keeps each pending broadcast separate despite request code 0.
     */
    private PendingIntent createDismissIntent() {
        Intent intent = new Intent(context, PushDismissIntent.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(this.extras);
        intent.setAction("dismissNotification" + System.currentTimeMillis());
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE);
    }


    /**
     * A channel's sound, vibration and importance cannot be changed after it is created. A later
     * change to the sound or vibration config does not affect a channel id that already exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChannel(NotificationManager notificationManager, String channelId) {

        if (notificationManager == null) {
            return; //if NotificationManager object is null __can not__ proceed with channel initialization.
        }

        if (notificationManager.getNotificationChannel(channelId) != null) {
            return; //channel already exists
        }

        // The name comes from the current channel count. For example, two existing channels give
        // "Channel 2".
        int size = notificationManager.getNotificationChannels().size();
        String channelName = "Channel " + size;

        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

        notificationChannel.setDescription("Receiving notification");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        // Vibration follows the config as it is at the moment this channel is first created.
        notificationChannel.enableVibration(config.isVibrationActive());

        final AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build();

        // If sound is active but there is no "sn", the channel keeps the system default sound.
        // This only happens for the config channel, since a prefixed id is derived only when "sn"
        // is set.
        String currentSound = extras.getString("sn");

        // With sound turned off the channel stays silent. Unlike resolveSound, the name is not
        // checked against the pattern here.
        if (!config.isSoundActive()) {
            notificationChannel.setSound(null, null);
        } else if(StringTools.hasLength(currentSound)) {
            String androidResource = "android.resource://" + context.getPackageName() + "/raw/" + currentSound;
            Uri soundUri = Uri.parse(androidResource);
            notificationChannel.setSound(soundUri, attributes);
        }

        notificationManager.createNotificationChannel(notificationChannel);

    }

}
