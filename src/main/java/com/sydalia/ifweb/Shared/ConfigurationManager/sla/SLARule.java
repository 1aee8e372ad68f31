/*
 * Plain serializable holder for one service-level rule, made of a name, a pattern text and red,
 * yellow and near-realtime thresholds. SLADefinitions fills these rules, writes lists of them to a
 * file and compares durations against them.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.sla;

import java.io.Serializable;

public class SLARule implements Serializable {
	
	/**
	 * SLADefinitions stores lists of these rules in a file, so changing this value or the fields
	 * makes files written earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String sName;
	private String sText; // pattern matched against names
	private double fRedThreshold, fYellowThreshold; 
	private double fNearRealtimeThreshold;

	public double getNearRealtimeThreshold() {
		return fNearRealtimeThreshold;
	}
	public void setNearRealtimeThreshold(double nearRealtimeThreshold) {
		this.fNearRealtimeThreshold = nearRealtimeThreshold;
	}
	public double getRedThreshold() {
		return fRedThreshold;
	}
	public void setRedThreshold(double redThreshold) {
		this.fRedThreshold = redThreshold;
	}
	public double getYellowThreshold() {
		return fYellowThreshold;
	}
	public void setYellowThreshold(double yellowThreshold) {
		this.fYellowThreshold = yellowThreshold;
	}
	public String getName() {
		return sName;
	}
	public void setName(String name) {
		this.sName = name;
	}
	public String getText() {
		return sText;
	}
	public void setText(String ruleText) {
		this.sText = ruleText;
	}
	
	@Override
	public String toString() {
		String sReturn = null;
		
		// Falls back to "empty SLA rule" when the name or the text is null, even if thresholds are
		// set.
		if(this.sName==null ||this.sText==null) {
			sReturn = "empty SLA rule";
		} else {
			sReturn = "SLA rule name='" + this.sName + "'" + " text='" + this.sText + "'";
			sReturn += " red=" + this.fRedThreshold + " yellow=" + this.fYellowThreshold + " NRT=" + this.fNearRealtimeThreshold;		
		} // if
		
		return sReturn;
	} // toString

}
