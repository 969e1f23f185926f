package com.norrovio.lib.push.inapp.content;

/**
 * The look of an in-app's buttons: background and text colour, "#RRGGBB".
 */
public class InAppButton {

    /**
     * No setters or constructor set these, so only deserialisation fills them.
     */
    private String color;
    private String textColor;

    public String getColor() {
        return color;
    }

    public String getTextColor() {
        return textColor;
    }
}
