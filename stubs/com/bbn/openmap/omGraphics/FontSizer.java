/*
 * Stand-in for com.bbn.openmap.omGraphics.FontSizer of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.omGraphics;

import java.awt.Font;
import java.io.Serializable;

/**
 * Sizes a font with the map scale: the point size grows as the map zooms in from the base scale,
 * kept between a minimum and a maximum.
 */
public class FontSizer implements Serializable {

    private static final long serialVersionUID = 1L;

    private final float baseScale;
    private final int multiplier;
    private final int minPointSize;
    private final int maxPointSize;

    public FontSizer(float baseScale, int multiplier, int minPointSize, int maxPointSize) {
        this.baseScale = baseScale;
        this.multiplier = multiplier;
        this.minPointSize = minPointSize;
        this.maxPointSize = maxPointSize;
    }

    /**
     * The font in the size for the scale: minPointSize at the base scale, times multiplier for
     * each halving of the scale, at most maxPointSize.
     */
    public Font getFont(Font font, float scale) {
        double zoom = scale > 0 ? Math.log(baseScale / scale) / Math.log(2) : 0;
        int size = (int) Math.round(minPointSize + Math.max(zoom, 0) * multiplier);
        size = Math.max(minPointSize, Math.min(maxPointSize, size));
        return font.deriveFont((float) size);
    }
}
