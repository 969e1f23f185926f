package com.norrovio.db.user.properties;

import android.content.Context;
import android.os.AsyncTask;

import com.norrovio.model.UserProperties;

/**
 * Stores a new user property off the main thread; it is stored unsent.
 */
public class SyncUserProperties extends AsyncTask<Void, Void, UserProperties> {

    private final Context context;
    private final UserProperties userProperties;

    public SyncUserProperties(Context context, UserProperties userProperties) {
        this.context = context;
        this.userProperties = userProperties;
    }

    @Override
    protected UserProperties doInBackground(Void... voids) {
        // The result is what persist returns. The property stays unsent until
        // SendUserPropertiesAsyncTask marks it sent after a 200.
        return new UserPropertiesContact(context).persist(userProperties);
    }
}
