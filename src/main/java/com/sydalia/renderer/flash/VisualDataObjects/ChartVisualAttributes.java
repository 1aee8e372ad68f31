/*
 * Holds chart display settings with defaults and writes a subset of them as a visualAttributes XML
 * element. The preferences constructor first applies every default through this(), then overrides
 * comment, legend position and summary level from the preferences and sets the caption to the
 * literal "Caption". The colour and alpha setters replace invalid input with the defaults instead
 * of rejecting it. Legend position, legend background and the axis titles are held for callers but
 * are not written into the XML.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import javax.portlet.PortletPreferences;

import org.jdom.Attribute;
import org.jdom.Element;

public class ChartVisualAttributes implements VisualAttributesElement {
	
	/**
	 * Colour strings are hexadecimal with a "0x" prefix, which the colour setters require.
	 */
	private static final String DEFAULT_BG_COLOR = "0xFFFFFF";            
	private static final String DEFAULT_LEGEND_POSITION = "bottom";
	private static final String DEFAULT_LEGEND_BG_COLOR = "0xFFFFFF";
	private static final String DEFAULT_BORDER_COLOR = "0xB7BABC";
	private static final double DEFAULT_BG_ALPHA = 1;
	
    private String m_legendPosition;                 
    private String m_legendBgColor;                 
    private String m_backgroundColor;             
    private boolean m_showBorder;                 
    private String m_borderColor;                 
    private int m_borderThickness;                 
    private double m_backgroundAlpha; 
    private boolean m_animation;
    
    private String m_caption;                 
    private String m_comment;
    private String m_summaryLevel;
	private String m_hAxisTitle;
	private String m_vAxisTitle;
    
    public ChartVisualAttributes() {
		super();
		m_legendPosition 	= DEFAULT_LEGEND_POSITION;
		m_legendBgColor 	= DEFAULT_LEGEND_BG_COLOR;
		m_backgroundColor 	= DEFAULT_BG_COLOR;
		m_showBorder 		= false;
		m_borderColor 		= DEFAULT_BORDER_COLOR;
		m_borderThickness 	= 1;
		m_backgroundAlpha 	= DEFAULT_BG_ALPHA;
		m_animation 		= true;
        
		m_caption 			= "";
        m_comment 			= "";
        m_summaryLevel		= "";
        m_hAxisTitle        = "";
        m_vAxisTitle        = "";
    }
    
    public ChartVisualAttributes(PortletPreferences pf) {
		this();
    	setAttributes(pf);
    }
	        
    private void setAttributes(PortletPreferences pf) {
    	setComment(pf.getValue("_comment", ""));
    	setLegendPosition(pf);  
        // An absent summaryLevel preference becomes "T".
        setSummaryLevel(pf.getValue("summaryLevel", "T"));
        
        // Replaces any caption with the fixed text "Caption" on every construction from
        // preferences.
        setCaption("Caption");            
    }

    /**
     * Maps the numeric preference to a position name: "-1" gives none, "1" top and "2" right;
     * anything else, including the missing-value default "3" or an unknown value like "7", gives
     * bottom.
     */
    private void setLegendPosition(PortletPreferences pf) {
    	String legendPosition = pf.getValue("_legendPosition","3");
        if ("-1".equals(legendPosition)) {
        	setLegendPosition("none");
        }
        else if ("1".equals(legendPosition)) {
        	setLegendPosition("top");
        }
        else if ("2".equals(legendPosition)) {
        	setLegendPosition("right");
        }
        else {
        	setLegendPosition("bottom");
        }
    }
    
    public String getLegendPosition() {
    	return m_legendPosition;
    }
    
    /**
     * Null or empty input falls back to "bottom"; any other string is kept as given, without
     * validation.
     */
    public void setLegendPosition(String position) {
    	if ((position == null) || "".equals(position)) {
    		position = DEFAULT_LEGEND_POSITION;
    	}
    	m_legendPosition = position;
    }
    
    public String getLegendBgColor() {
    	return m_legendBgColor;
    }
    
    /**
     * Input must start with "0x"; e.g. "#FF0000" or null is replaced by "0xFFFFFF".
     */
    public void setLegendBgColor(String bgColor) {
    	if ((bgColor == null) || "".equals(bgColor) || !bgColor.startsWith("0x")) {
    		bgColor = DEFAULT_LEGEND_BG_COLOR;
    	}
    	m_legendBgColor = bgColor;
    }

    public String getBackgroundColor() {
    	return m_backgroundColor;
    }
    
    public void setBackgroundColor(String backgroundColor) {
    	if ((backgroundColor == null) || "".equals(backgroundColor) || !backgroundColor.startsWith("0x")) {
    		backgroundColor = DEFAULT_BG_COLOR;
    	}
    	m_backgroundColor = backgroundColor;
    }
    
    public double getBackgroundAlpha() {
    	return m_backgroundAlpha;
    }
    
    /**
     * Values outside 0 to 1 are reset to 1 rather than clamped, so 1.5 and -0.2 both store 1; NaN
     * fails both comparisons and also stores 1.
     */
    public void setBackgroundAlpha(double alpha) {
    	if (!((alpha >= 0) && (alpha <= DEFAULT_BG_ALPHA))) {
    		alpha = DEFAULT_BG_ALPHA;
    	}
    	m_backgroundAlpha = alpha;	    	
    }
    
    public boolean getShowBorder() {
    	return m_showBorder;
    }
    
    public void setShowBorder(boolean border) {
    	m_showBorder = border;
    }
    
    public String getBorderColor() {
    	return m_borderColor;
    }
    
    /**
     * Same "0x" rule as the other colours, but the fallback is the grey border default.
     */
    public void setBorderColor(String borderColor) {
    	if ((borderColor == null) || "".equals(borderColor) || !borderColor.startsWith("0x")) {
    		borderColor = DEFAULT_BORDER_COLOR;
    	}
    	m_borderColor = borderColor;	    	
    }
    
    public int getBorderThickness() {
    	return m_borderThickness;
    }
    
    /**
     * Stored unchecked; zero or negative values pass through to the XML.
     */
    public void setBorderThickness(int thickness) {
    	m_borderThickness = thickness;
    }
    
    public boolean getAnimation() {
    	return m_animation;
    }
        
    public void setAnimation(boolean animation) {
    	m_animation = animation;
    }
   
    public String getCaption() {
    	return m_caption;
    }
        
    public void setCaption(String caption) {
    	m_caption = caption;
    }
    
    public String getHAxisTitle(){
        return m_hAxisTitle;
    }
    
    public void setHAxisTitle(String axisTitle) {
    	m_hAxisTitle = axisTitle;
    }
    
    public String getVAxisTitle(){
        return m_vAxisTitle;
    }
    
    public void setVAxisTitle(String axisTitle) {
    	m_vAxisTitle = axisTitle;
    }

    public String getComment() {
    	return m_comment;
    }
        
    public void setComment(String comment) {
        m_comment = comment;
    }
    
    public String getSummaryLevel() {
    	return m_summaryLevel;
    }

    public void setSummaryLevel(String level) {
    	m_summaryLevel = level;
    }
    
    /**
     * Numbers and booleans are written with String.valueOf, so the default alpha appears as "1.0"
     * and animation as "true".
     */
    public Element getXmlElement() {
        Element visualAttributes = new Element("visualAttributes");
        visualAttributes.setAttribute(new Attribute("caption", this.m_caption));
        visualAttributes.setAttribute(new Attribute("backgroundColor", this.m_backgroundColor));
        visualAttributes.setAttribute(new Attribute("backgroundAlpha", String.valueOf(this.m_backgroundAlpha)));
        visualAttributes.setAttribute(new Attribute("animation", String.valueOf(this.m_animation)));
        visualAttributes.setAttribute(new Attribute("showBorder", String.valueOf(this.m_showBorder)));
        visualAttributes.setAttribute(new Attribute("borderColor", this.m_borderColor));
        visualAttributes.setAttribute(new Attribute("borderThickness", String.valueOf(this.m_borderThickness)));
        visualAttributes.setAttribute(new Attribute("comment", this.m_comment));
        visualAttributes.setAttribute(new Attribute("summaryLevel", this.m_summaryLevel));

        return visualAttributes;
    }

}
