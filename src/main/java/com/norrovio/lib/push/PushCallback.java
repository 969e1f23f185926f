package com.norrovio.lib.push;

/**
 * What happened to a push, as reported to the backend.
 */
public enum PushCallback {
    DISPLAYED,
    ACTION_TAKEN,
    /**
     * Sent by PushDismissIntent and by the in-app close button.
     */
    DISMISSED
}
