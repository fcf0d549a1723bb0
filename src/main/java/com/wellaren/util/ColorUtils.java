/*
 * Picks a readable text colour, black or white, for a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {

    /**
     * Black on a bright colour, white on a dark one, by the colour's perceived brightness.
     */
    public static int getContrastColor(int color) {
        // For #FFEB3B, 0.299×255 + 0.587×235 + 0.114×59 ≈ 220.9, at least 128, so black.
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return brightness >= 128 ? Color.BLACK : Color.WHITE;
    }
}
