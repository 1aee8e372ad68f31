/*
 * Stand-in for com.bbn.openmap.plugin.PlugIn of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.plugin;

import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.proj.Projection;
import java.awt.Component;

/**
 * A source of graphics shown on the map through a PlugInLayer.
 */
public interface PlugIn {

    /** The graphics for the projection, generated for it. */
    OMGraphicList getRectangle(Projection projection);

    /** The component (layer) showing this plug-in. */
    Component getComponent();

    void setComponent(Component component);
}
