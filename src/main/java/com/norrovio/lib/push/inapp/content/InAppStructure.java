package com.norrovio.lib.push.inapp.content;

/**
 * The frame of an advanced in-app: format FULL_SCREEN or a window, position TOP, CENTER or
 * BOTTOM, message colour "#RRGGBB", corner radius in dp, the buttons' look, and how transparent
 * the background around the message is, in percent.
 */
public class InAppStructure {

    private String format;
    private String position;
    private String messageColor;
    /**
     * The corner radius in dp; 0, also when the key is absent, gives square corners.
     */
    private int messageShape;
    private InAppButton button;
    /**
     * A key missing from the JSON reads as 0 here and as null for the string and button fields.
     */
    private int transparent;

    public String getFormat() {
        return format;
    }

    public String getPosition() {
        return position;
    }

    public String getMessageColor() {
        return messageColor;
    }

    public int getMessageShape() {
        return messageShape;
    }

    public InAppButton getButton() {
        return button;
    }

    public int getTransparent() {
        return transparent;
    }
}
