/*
 * Stand-in for com.bbn.openmap.Layer of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations; shape files are not read, so the ESRI layers stay empty and maps draw only
 * their background.
 */
package com.bbn.openmap;

import com.bbn.openmap.proj.Projection;
import java.awt.Graphics;
import javax.swing.JComponent;

/**
 * A map layer: a component that draws its data for a projection.
 */
public abstract class Layer extends JComponent {

    private static final long serialVersionUID = 1L;

    /**
     * Draws the layer's data, as seen through the projection, on the graphics.
     */
    public abstract void renderDataForProjection(Projection proj, Graphics g);
}
