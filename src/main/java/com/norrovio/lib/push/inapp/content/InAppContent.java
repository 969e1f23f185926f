package com.norrovio.lib.push.inapp.content;

/**
 * What an advanced in-app shows: a close button or none, title, description and a picture link.
 */
public class InAppContent {

    /**
     * A key missing from the JSON leaves its field at the default: false here, and null for the
     * strings.
     */
    private boolean closeButton;
    private String title;
    private String description;
    private String pictureLink;

    public boolean getCloseButton() {
        return closeButton;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPictureLink() {
        return pictureLink;
    }
}
