package com.norrovio.lib.push.inapp.builder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrovio.lib.R;
import com.norrovio.lib.push.inapp.content.InAppButton;

/**
 * Lays out the frame of an advanced in-app: where the message sits, its size, colour and corners,
 * and the background around it.
 */
public class InAppStructureBuilder {

    private final FrameLayout frameLayout;
    private String format;
    private String position;
    private String color;
    private int radius;
    private InAppButton button;
    private int transparent;

    public InAppStructureBuilder(FrameLayout frameLayout) {
        this.frameLayout = frameLayout;
    }

    public InAppStructureBuilder withFormat(String format) {
        this.format = format;
        return this;
    }

    public InAppStructureBuilder withPosition(String position) {
        this.position = position;
        return this;
    }

    public InAppStructureBuilder withColor(String color) {
        this.color = color;
        return this;
    }

    public InAppStructureBuilder withRadius(int radius) {
        this.radius = radius;
        return this;
    }

    public InAppStructureBuilder withButtons(InAppButton button) {
        this.button = button;
        return this;
    }

    public InAppStructureBuilder withTransparent(int transparent) {
        this.transparent = transparent;
        return this;
    }

    /**
     * Shows the frame; a structure that lacks one of its parts is a bad payload and throws.
     */
    public void build() {
        // radius and transparent are not checked here: left unset they are 0, giving square
        // corners and an opaque backdrop.
        if (format == null || position == null || color == null || button == null) {
            throw new IllegalArgumentException("Incomplete in-app structure");
        }
        // The frame must contain a LinearLayout with the id mainLayout.
        LinearLayout message = frameLayout.findViewById(R.id.mainLayout);
        // Only FULL_SCREEN fills the height; any other format wraps the content.
        int height = "FULL_SCREEN".equals(format) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Any position but TOP or BOTTOM, CENTER or an unknown value alike, centres the message
        // vertically.
        int gravity = "TOP".equals(position) ? Gravity.TOP : "BOTTOM".equals(position) ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        message.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity));
        GradientDrawable background = new GradientDrawable();
        // Color.parseColor throws IllegalArgumentException for a colour it cannot parse.
        background.setColor(Color.parseColor(color));
        // Converts dp to pixels: 8 dp at density 2.0 gives 16 px.
        background.setCornerRadius(radius * frameLayout.getResources().getDisplayMetrics().density);
        message.setBackground(background);
        // Converts percent transparency to alpha with integer division: 0 gives 255 (opaque
        // black), 40 gives 153, 100 gives 0.
        frameLayout.setBackgroundColor(Color.argb(255 * (100 - transparent) / 100, 0, 0, 0));
        // The frame is made visible only after it is fully styled.
        frameLayout.setVisibility(View.VISIBLE);
    }
}
