/*
 * Shares one set of static sizes through a single reused instance. getInstance stores a screen
 * size and a design size, then fits the design's aspect ratio to the screen. The getters and
 * percent helpers read those statics, so each getInstance call changes the results for every
 * holder of the instance.
 */
package com.callavex.beard.photo.editor.beardphotomaker.dadhiutils;

import android.content.Context;

public class ScreenScaler {
    static int designHeight = 1;
    static int designWidth = 1;
    private static ScreenScaler instance;
    static int scaledHeight;
    static int scaledWidth;
    private static int screenHeight;
    private static int screenWidth;

    /**
     * Scales by horizontal dpi over 160: at xdpi 320, 10 becomes 20.
     */
    public static int scaleDimension(Context context, int dimension) {
        return Math.round(dimension * (context.getResources().getDisplayMetrics().xdpi / 160.0f));
    }

    /**
     * Index 0 holds the width and index 1 the height; each array needs at least two entries.
     */
    public static ScreenScaler getInstance(Context context, int[] screenSize, int[] deviceSize) {
        if (instance == null) {
            instance = new ScreenScaler();
        }
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
        designWidth = deviceSize[0];
        designHeight = deviceSize[1];
        computeScale(context);
        return instance;
    }

    /**
     * A wide design fits the screen width: design 1920×1080 on width 1080 gives height
     * 1080×1080/1920 = 607 with integer division. A tall design fits the height instead, and a
     * square design uses the width for both sides.
     */
    private static void computeScale(Context context) {
        if (designWidth > designHeight) {
            scaledWidth = screenWidth;
            scaledHeight = (scaledWidth * designHeight) / designWidth;
        } else if (designWidth < designHeight) {
            scaledHeight = screenHeight;
            scaledWidth = (scaledHeight * designWidth) / designHeight;
        } else {
            scaledWidth = screenWidth;
            scaledHeight = scaledWidth;
        }
    }

    public String formatColorHex(int intColor) {
        // Masking drops the alpha byte: 0xFF112233 gives "#112233".
        return String.format("#%06X", intColor & 0xffffff);
    }

    public int getScaledHeight() {
        return scaledHeight;
    }

    public int getScaledWidth() {
        return scaledWidth;
    }

    public float percentOfHeight(float ratio) {
        // ratio is a percentage: 50 of a 1000-pixel scaled height gives 500.
        return ((ratio * scaledHeight) / 100.0f);
    }

    public float percentOfWidth(float ratio) {
        return ((ratio * scaledWidth) / 100.0f);
    }

}
