/*
 * Stand-in for com.bbn.openmap.omGraphics.OMText of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.omGraphics;

import com.bbn.openmap.proj.Projection;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
 * Text drawn at a screen point, justified left, centre or right of it and with its baseline at,
 * in the middle of or above the point. The text bounds are worked out when it is prepared for
 * rendering; a shape set on it is drawn behind the text.
 */
public class OMText extends OMGraphic {

    private static final long serialVersionUID = 1L;

    public static final int JUSTIFY_LEFT = 0;
    public static final int JUSTIFY_CENTER = 1;
    public static final int JUSTIFY_RIGHT = 2;
    public static final int BASELINE_BOTTOM = 0;
    public static final int BASELINE_MIDDLE = 1;
    public static final int BASELINE_TOP = 2;

    public static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 12);

    protected String data;
    protected Font f;
    protected int justify;
    protected int baseline = BASELINE_BOTTOM;
    protected FontSizer fontSizer;
    /** the screen point of the text */
    protected Point pt = new Point();
    /** the screen bounds of the text, known once prepared for rendering */
    protected Polygon polyBounds;

    public OMText(String data, Font font, int justify) {
        this.data = data;
        this.f = font != null ? font : DEFAULT_FONT;
        this.justify = justify;
        renderType = RENDERTYPE_XY;
    }

    public void setBaseline(int baseline) {
        this.baseline = baseline;
    }

    public void setFontSizer(FontSizer sizer) {
        fontSizer = sizer;
    }

    public void setFont(Font font) {
        f = font;
    }

    /**
     * Sizes the font for the map scale through the font sizer, if one is set.
     */
    public void setFont(float scale) {
        if (fontSizer != null) {
            f = fontSizer.getFont(f, scale);
        }
    }

    public Polygon getPolyBounds() {
        return polyBounds;
    }

    @Override
    public boolean generate(Projection proj) {
        polyBounds = null;
        return true;
    }

    /**
     * Works out the screen bounds of the text with the graphics' font metrics.
     */
    public void prepareForRender(Graphics g) {
        FontMetrics metrics = g.getFontMetrics(f);
        int textWidth = metrics.stringWidth(data);
        int ascent = metrics.getAscent();
        int descent = metrics.getDescent();
        int x = pt.x;
        if (justify == JUSTIFY_CENTER) {
            x -= textWidth / 2;
        }
        else if (justify == JUSTIFY_RIGHT) {
            x -= textWidth;
        }
        int y = pt.y;
        if (baseline == BASELINE_MIDDLE) {
            y += (ascent - descent) / 2;
        }
        else if (baseline == BASELINE_TOP) {
            y += ascent;
        }
        polyBounds = new Polygon(new int[] {x, x + textWidth, x + textWidth, x},
                                 new int[] {y - ascent, y - ascent, y + descent, y + descent}, 4);
    }

    @Override
    public void render(Graphics g) {
        prepareForRender(g);
        super.render(g);
        if (linePaint instanceof java.awt.Color) {
            g.setColor((java.awt.Color) linePaint);
        }
        g.setFont(f);
        java.awt.Rectangle bounds = polyBounds.getBounds();
        g.drawString(data, bounds.x, bounds.y + g.getFontMetrics(f).getAscent());
    }
}
