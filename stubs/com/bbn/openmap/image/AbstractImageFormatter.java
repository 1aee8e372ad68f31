/*
 * Stand-in for com.bbn.openmap.image.AbstractImageFormatter of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.image;

import com.bbn.openmap.Layer;
import com.bbn.openmap.MapBean;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Base of image formatters: listens to a map bean and keeps its layers.
 */
public abstract class AbstractImageFormatter implements ImageFormatter, PropertyChangeListener {

    /** the layers of the map listened to, topmost first */
    protected Layer[] layers;

    public void propertyChange(PropertyChangeEvent event) {
        if (MapBean.LayersProperty.equals(event.getPropertyName())) {
            layers = (Layer[]) event.getNewValue();
        }
    }
}
