/*
 * Stores the running Application in a static field from onCreate on, so getInstance returns null
 * before that. It creates the app's single ChatDatabase helper on first use, synchronized so
 * threads share one helper.
 */
package com.lormelix.chat;

import android.app.Application;

import com.lormelix.chat.db.ChatDatabase;

public class ChatApplication extends Application {
    private static ChatApplication instance;
    private ChatDatabase database;

    public static ChatApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public synchronized ChatDatabase getDatabase() {
        if (database == null) {
            database = new ChatDatabase(this);
        }
        return database;
    }
}
