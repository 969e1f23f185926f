package com.norrovio.lib.push.inapp;

import android.os.Bundle;

/**
 * The ids of a push that its callbacks report, read from the push extras.
 */
public class PushCallbackDto {

    private final String conversationId;
    private final String messageId;
    private final String pushId;

    /**
     * extras must not be null. A missing key leaves that id null instead of failing.
     */
    public PushCallbackDto(Bundle extras) {
        conversationId = extras.getString("cid");
        messageId = extras.getString("mid");
        pushId = extras.getString("pushId");
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPushId() {
        return pushId;
    }
}
