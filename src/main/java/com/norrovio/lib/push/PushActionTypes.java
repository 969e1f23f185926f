/*
 * Maps each push type to one lower-case letter. getPushTypeLetterToUpper gives the upper-case form
 * that PushActionExecutor uses as its handler key. byChar matches only the exact lower-case
 * letter, so 'u' gives URL but 'U' throws IllegalArgumentException.
 */
package com.norrovio.lib.push;

public enum PushActionTypes {
    IN_APP('i'),
    URL('u'),
    DIALOG('d'),
    NOTIFICATION('n'),
    ADVANCED_IN_APP('a');

    private final char pushTypeLetter;

    PushActionTypes(char pushTypeLetter) {
        this.pushTypeLetter = pushTypeLetter;
    }

    public char getPushTypeLetter() {
        return pushTypeLetter;
    }

    public String getPushTypeLetterToUpper() {
        return String.valueOf(Character.toUpperCase(pushTypeLetter));
    }

    public static PushActionTypes byChar(char pushTypeLetter) {
        if (pushTypeLetter == URL.pushTypeLetter) {
            return URL;
        } else if (pushTypeLetter == DIALOG.pushTypeLetter) {
            return DIALOG;
        } else if (pushTypeLetter == NOTIFICATION.pushTypeLetter) {
            return NOTIFICATION;
        } else if (pushTypeLetter == IN_APP.pushTypeLetter) {
            return IN_APP;
        } else if (pushTypeLetter == ADVANCED_IN_APP.pushTypeLetter) {
            return ADVANCED_IN_APP;
        } else {
            throw new IllegalArgumentException("Pushtype for char not found" + pushTypeLetter);
        }
    }
}
