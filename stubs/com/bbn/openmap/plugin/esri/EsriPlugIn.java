/*
 * Stand-in for com.bbn.openmap.plugin.esri.EsriPlugIn of OpenMap (BBN's map toolkit is not served by Maven Central). This is a
 * plain stand-in, not the original: only the members the project calls, with simple own
 * implementations.
 */
package com.bbn.openmap.plugin.esri;

import com.bbn.openmap.dataAccess.shape.DbfTableModel;
import com.bbn.openmap.dataAccess.shape.EsriGraphicList;
import com.bbn.openmap.omGraphics.DrawingAttributes;
import com.bbn.openmap.omGraphics.OMGraphicList;
import com.bbn.openmap.plugin.PlugIn;
import com.bbn.openmap.proj.Projection;
import java.awt.Component;
import java.util.Properties;

/**
 * Plug-in showing an ESRI shape file. This stand-in reads no shape files: whatever the
 * properties name, its graphic list and attribute table stay empty.
 */
public class EsriPlugIn implements PlugIn {

    private String m_prefix;
    private Properties m_properties = new Properties();
    private final EsriGraphicList m_graphics = new EsriGraphicList();
    private final DbfTableModel m_model = new DbfTableModel(0);
    private final DrawingAttributes m_drawingAttributes = new DrawingAttributes();
    private Component m_component;

    /**
     * Takes the properties (under the prefix) that name the shape file and its attribute table.
     */
    public void setProperties(String prefix, Properties properties) {
        m_prefix = prefix;
        m_properties = properties;
    }

    public EsriGraphicList getEsriGraphicList() {
        return m_graphics;
    }

    public DbfTableModel getModel() {
        return m_model;
    }

    public DrawingAttributes getDrawingAttributes() {
        return m_drawingAttributes;
    }

    public OMGraphicList getRectangle(Projection projection) {
        m_graphics.generate(projection);
        return m_graphics;
    }

    public Component getComponent() {
        return m_component;
    }

    public void setComponent(Component component) {
        m_component = component;
    }
}
