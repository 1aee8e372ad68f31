/*
 * Stand-in for com.bbn.openmap.MapBean of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations; shape files are not read, so the ESRI layers stay empty and maps draw only
 * their background.
 */
package com.bbn.openmap;

import com.bbn.openmap.proj.Mercator;
import com.bbn.openmap.proj.Projection;
import java.awt.Component;
import java.awt.Paint;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

/**
 * The map component: holds the layers (its child components) and the projection. A property
 * change listener added to it is told the current layers at once, under "layers".
 */
public class MapBean extends JComponent {

    private static final long serialVersionUID = 1L;

    public static final String LayersProperty = "layers";

    /** The default scale, about the whole world on a screen. */
    private static final float DEFAULT_SCALE = 1.2e8f;

    /** When false, the map would show a copyright note; this stand-in shows none either way. */
    public static boolean suppressCopyright = false;

    private Projection m_projection;

    /**
     * The projection; a world Mercator projection of the component's size until one is set.
     */
    public Projection getProjection() {
        if (m_projection == null) {
            m_projection = new Mercator(new LatLonPoint(0f, 0f), DEFAULT_SCALE, getWidth(), getHeight());
        }
        return m_projection;
    }

    public void setProjection(Projection projection) {
        m_projection = projection;
    }

    /**
     * The background paint of the map.
     */
    public Paint getBckgrnd() {
        return getBackground();
    }

    /**
     * The layers, topmost first.
     */
    public Layer[] getLayers() {
        List<Layer> layers = new ArrayList<Layer>();
        for (Component component : getComponents()) {
            if (component instanceof Layer) {
                layers.add((Layer) component);
            }
        }
        return layers.toArray(new Layer[0]);
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        super.addPropertyChangeListener(listener);
        if (listener != null) {
            listener.propertyChange(new PropertyChangeEvent(this, LayersProperty, null, getLayers()));
        }
    }
}
