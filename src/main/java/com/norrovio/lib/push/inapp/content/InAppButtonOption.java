package com.norrovio.lib.push.inapp.content;

/**
 * One button of an in-app: its text and the link it opens.
 */
public class InAppButtonOption {

    /**
     * No setters or constructor set these, so only deserialisation fills them.
     */
    private String text;
    private String link;

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }
}
