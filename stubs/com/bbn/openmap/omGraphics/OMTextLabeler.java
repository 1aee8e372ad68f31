/*
 * Stand-in for com.bbn.openmap.omGraphics.OMTextLabeler of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.omGraphics;

import java.awt.Font;
import java.awt.Point;

/**
 * The text label of another graphic, drawn at the location the graphic gives it.
 */
public class OMTextLabeler extends OMText {

    private static final long serialVersionUID = 1L;

    public OMTextLabeler(String text) {
        this(text, DEFAULT_FONT, JUSTIFY_LEFT);
    }

    public OMTextLabeler(String text, int justify) {
        this(text, DEFAULT_FONT, justify);
    }

    public OMTextLabeler(String text, Font font, int justify) {
        super(text, font, justify);
    }

    public void setLocation(Point p) {
        pt = new Point(p);
    }
}
