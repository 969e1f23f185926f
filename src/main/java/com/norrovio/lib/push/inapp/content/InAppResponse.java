package com.norrovio.lib.push.inapp.content;

import java.util.List;

/**
 * An advanced in-app as the JSON under "inAppContent" describes it, read by Gson.
 */
public class InAppResponse {

    private InAppStructure structure;
    private InAppContent content;
    /**
     * This is null when the JSON has no buttonsOption, so check for null before iterating.
     */
    private List<InAppButtonOption> buttonsOption;

    public InAppStructure getStructure() {
        return structure;
    }

    public InAppContent getContent() {
        return content;
    }

    public List<InAppButtonOption> getButtonsOption() {
        return buttonsOption;
    }
}
