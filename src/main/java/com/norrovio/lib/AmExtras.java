package com.norrovio.lib;

import android.os.Bundle;

/**
 * The extras of a push, as the app gets them back from getAmExtras.
 */
public class AmExtras {

    /**
     * Held as passed in, so later changes to the bundle show here.
     */
    private final Bundle bundle;

    public AmExtras(Bundle bundle) {
        this.bundle = bundle;
    }
}
