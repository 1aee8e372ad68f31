/*
 * Stand-in for com.bbn.openmap.plugin.PlugInLayer of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.plugin;

import com.bbn.openmap.Layer;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import java.awt.Graphics;

/**
 * A layer that shows the graphics of a plug-in.
 */
public class PlugInLayer extends Layer {

    private static final long serialVersionUID = 1L;

    private PlugIn m_plugIn;

    public void setPlugIn(PlugIn plugIn) {
        m_plugIn = plugIn;
        if (plugIn != null) {
            plugIn.setComponent(this);
        }
    }

    @Override
    public void renderDataForProjection(Projection proj, Graphics g) {
        if (m_plugIn == null) {
            return;
        }
        OMGraphicList graphics = m_plugIn.getRectangle(proj);
        if (graphics != null) {
            graphics.render(g);
        }
    }
}
