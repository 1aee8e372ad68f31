/*
 * Holds gauge display settings: four threshold values, three legend texts, legend position and
 * comment, and writes the comment and thresholds as a visualAttributes XML element. The
 * preferences constructor fills thresholds two and three from "threshold1" and "threshold2", and
 * builds each default legend text from the text resource with those threshold values as
 * parameters. Thresholds one and four keep their defaults of "0" and "100" unless set later.
 * Caption, legend position, legend background and legend texts are held for callers but are not
 * written into the XML.
 */
package com.sydalia.renderer.flash.VisualDataObjects;

import com.sydalia.portal.shared.Resource;

import javax.portlet.PortletPreferences;

import org.jdom.Attribute;
import org.jdom.Element;

public class GaugeVisualAttributes implements VisualAttributesElement {

	private static final String DEFAULT_LEGEND_POSITION = "bottom";
	private static final String DEFAULT_LEGEND_BG_COLOR = "0xFFFFFF";
	
    private String m_comment;
    private String m_caption;
    
    private String m_legendPosition;
    private String m_legendBgColor;
    
    /**
     * Kept as strings; nothing checks that they are numeric or ascending.
     */
    private String sla1, sla2, sla3, sla4;
	private String legendText1;
	private String legendText2;
	private String legendText3;
	
	private Resource _resWebApp = null;
    
	public GaugeVisualAttributes() {
    	m_comment = "";
        m_caption = "";     
        m_legendPosition = DEFAULT_LEGEND_POSITION;
        m_legendBgColor = DEFAULT_LEGEND_BG_COLOR;
        
        sla1 = "0";
        sla2 = "60";
        sla3 = "80";
        sla4 = "100";
        legendText1 = "";
		legendText2 = "";
		legendText3 = "";
    }
    
	public GaugeVisualAttributes(PortletPreferences pf, Resource resWebApp) {
    	this();
	   	setLegendPosition(pf);   
    	// Assigned before setAttributes because that method fetches the default legend texts from
    	// this resource.
    	this._resWebApp = resWebApp;
    	setAttributes(pf);
	}
    
    /**
     * Same mapping as the chart attributes: "-1" gives none, "1" top and "2" right, and any other
     * value, including the default "3", gives bottom.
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
     * Input that is null, empty or lacks the "0x" prefix falls back to "0xFFFFFF".
     */
    public void setLegendBgColor(String bgColor) {
    	if ((bgColor == null) || "".equals(bgColor) || !bgColor.startsWith("0x")) {
    		bgColor = DEFAULT_LEGEND_BG_COLOR;
    	}
    	m_legendBgColor = bgColor;
    }
    
    private void setAttributes(PortletPreferences pf) {
    	setComment(pf.getValue("_comment", ""));
    	String strSla2 = pf.getValue("threshold1", "60");
		String strSla3 = pf.getValue("threshold2", "80");
		
		setSla2(strSla2);
		setSla3(strSla3);
		// The resource text is fetched even when a legendText preference exists, because Java
		// evaluates the default argument first. With threshold1 "50" and threshold2 "75", the
		// defaults use "gauge.normal" with {"50"}, "gauge.warning" with {"50","75"} and
		// "gauge.critical" with {"75"}.
		Object[] arrParam = {strSla2};
		setLegendText1(pf.getValue("legendText1", _resWebApp.get("gauge.normal", arrParam)));
		arrParam = new Object[] {strSla2, strSla3};
		setLegendText2(pf.getValue("legendText2", _resWebApp.get("gauge.warning", arrParam)));
		arrParam = new Object[]{strSla3};
		setLegendText3(pf.getValue("legendText3", _resWebApp.get("gauge.critical", arrParam)));
    }
    
    public String getComment() {
    	return m_comment;
    }
    
    public void setComment(String comment) {
        m_comment = comment;
    }
    
    public String getSla1() {
		return sla1;
	}

	public void setSla1(String sla1) {
		this.sla1 = sla1;
	}

	public String getSla2() {
		return sla2;
	}

	public void setSla2(String sla2) {
		this.sla2 = sla2;
	}

	public String getSla3() {
		return sla3;
	}

	public void setSla3(String sla3) {
		this.sla3 = sla3;
	}

	public String getSla4() {
		return sla4;
	}

	public void setSla4(String sla4) {
		this.sla4 = sla4;
	}

	public String getLegendText1() {
		return legendText1;
	}

	public void setLegendText1(String legendText1) {
		this.legendText1 = legendText1;
	}

	public String getLegendText2() {
		return legendText2;
	}

	public void setLegendText2(String legendText2) {
		this.legendText2 = legendText2;
	}

	public String getLegendText3() {
		return legendText3;
	}

	public void setLegendText3(String legendText3) {
		this.legendText3 = legendText3;
	}
    
	public String getCaption() {
    	return m_caption;
    }
    
    public void setCaption(String caption) {
    	m_caption = caption;
    }

	/**
	 * Writes only the comment and the four thresholds; legend texts, legend settings and caption
	 * are not included.
	 */
	public Element getXmlElement() {
        Element visualAttributes = new Element("visualAttributes");
        visualAttributes.setAttribute(new Attribute("comment", this.m_comment));
        visualAttributes.setAttribute(new Attribute("sla1", this.sla1));
		visualAttributes.setAttribute(new Attribute("sla2", this.sla2));
		visualAttributes.setAttribute(new Attribute("sla3", this.sla3));
		visualAttributes.setAttribute(new Attribute("sla4", this.sla4));
		return visualAttributes;
    }

}
